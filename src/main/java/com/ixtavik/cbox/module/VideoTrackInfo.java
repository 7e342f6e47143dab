/*
 * Mutable holder for one video track's size, codec type, sample rate, frame rate and bitrate; the
 * three constructors fill different subsets, and fields a constructor skips stay 0.
 */
package com.ixtavik.cbox.module;

public class VideoTrackInfo {
    private int sampleRate;
    private int width;
    private int height;
    private int videoCodecType;
    private int frameRate;
    private int bitrate;

    @Override
    public String toString() {
        // frameRate and bitrate are not part of this text.
        return "VideoTrackInfo [width=" + width + ", height=" + height + ", sampleRate=" + sampleRate + ", videoCodecType=" + videoCodecType + "]";
    }
    /**
     * frameRate and bitrate stay 0 with this constructor.
     */
    public VideoTrackInfo(int width, int height, int sampleRate, int videoCodecType){
        this.width = width;
        this.height = height;
        this.sampleRate = sampleRate;
        this.videoCodecType = videoCodecType;
    }

    /**
     * Unlike the four-argument form, this one takes frameRate and bitrate, and it always sets
     * sampleRate to 90000.
     */
    public VideoTrackInfo(int width, int height, int videoCodecType, int frameRate, int bitrate){
        this.width = width;
        this.height = height;
        this.sampleRate = 90000;
        this.videoCodecType = videoCodecType;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    /**
     * Defaults to 1920x1080, sample rate 90000 and codec type 1, with frameRate and bitrate left
     * at 0.
     */
    public VideoTrackInfo(){
        width = 1920;
        height = 1080;
        sampleRate = 90000;
        videoCodecType = 1;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoCodecType() {
        return videoCodecType;
    }

    public void setVideoCodecType(int videoCodecType) {
        this.videoCodecType = videoCodecType;
    }

    public void setFrameRate(int frameRate){
        this.frameRate = frameRate;
    }

    public int getFrameRate(){
        return frameRate;
    }

    public void setBitrate(int bitrate){
        this.bitrate = bitrate;
    }

    public int getBitrate(){
        return bitrate;
    }
}
