/*
 * Describes what a channel will play: a play-type code, an optional URL or file path, optional
 * video and audio track descriptions and a MediaModel. It is passed to Module.reqMediaChannel and
 * kept by the MediaChannel it creates.
 */
package com.ixtavik.cbox.module;

public class MediaChannelInfo {
	private int channelPlayType;
	private String urlPath;
	private VideoTrackInfo videoTrack = null;
	private AudioTrackInfo audioTrack = null;
	private MediaModel mediaModel;
	
	
	public AudioTrackInfo getAudioTrack() {
		return audioTrack;
	}

	public void setAudioTrack(AudioTrackInfo audioTrack) {
		this.audioTrack = audioTrack;
	}

	public int getChannelPlayType() {
		return channelPlayType;
	}

	public void setChannelPlayType(int channelPlayType) {
		this.channelPlayType = channelPlayType;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}
	
	/**
	 * urlPath and both tracks stay null until set.
	 */
	public MediaChannelInfo(int channelType){
		channelPlayType = channelType;
	}
	
	/**
	 * Chooses type 7 when ".mp3" appears anywhere after the first character, for example
	 * "/a/song.mp3" or "x.mp3.bak", and type 0 otherwise, including a path that starts with
	 * ".mp3". A null path throws NullPointerException.
	 */
	public MediaChannelInfo(String filepath) {
		urlPath = filepath;
		String mp3Suffix = ".mp3";
		int index = filepath.indexOf(mp3Suffix);
		if (index > 0) {
			channelPlayType = 7;
		} else {
			channelPlayType = 0;
		}
	}
	
	public VideoTrackInfo getVideoTrack() {
		return videoTrack;
	}

	@Override
	public String toString() {
		return "MediaChannelInfo [channelPlayType=" + channelPlayType + ", urlPath=" + urlPath + ", videoTrack="
				+ videoTrack + ", audioTrack=" + audioTrack + "]";
	}

	public void setVideoTrack(VideoTrackInfo videoTrack) {
		this.videoTrack = videoTrack;
	}

	public MediaModel getMediaModel() {
		return mediaModel;
	}

	public void setMediaModel(MediaModel mediaModel) {
		this.mediaModel = mediaModel;
	}
}
