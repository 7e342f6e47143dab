/*
 * Abstract base for one media session handed out by a Module. Subclasses supply open and close and
 * override the many empty hooks for frames, playback, cursor and track info. The class keeps a
 * small state machine with MC_DEAD as a terminal state, plus a property table;
 * Module.reqMediaChannel stores the caller's UserInfo there under "user" and its ip under "ip".
 */
package com.ixtavik.cbox.module;

import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Hashtable;

public abstract class MediaChannel {
	private static String TAG = Util.TAG;
	private MediaChannelInfo media_info;
	protected MCState state;
	protected int channelId;
	/**
	 * Hashtable rejects null keys and values, so setProp with a null value throws
	 * NullPointerException.
	 */
	private Hashtable<String,Object> props = new Hashtable<String,Object>();
	/**
	 * Any state can move to any other, forward or back, except that nothing leaves MC_DEAD.
	 */
	public static enum MCState {
		MC_CREATED("CREATED"),
		MC_OPENED("OPENED"),
		MC_RUN_BACK("RUN_BACK"),
		MC_RUN_FRONT("RUN_FRONT"),
		MC_STOP("STOP"),
		MC_DEAD("DEAD");

		private MCState(String desc){
			this.desc = desc;
		}
		
		public String toString(){
			return "MCState{desc='" + desc + "'}";
		}

		String desc;
	}
	protected Surface surface = null;
	protected SurfaceHolder surfaceHodler = null;
	public abstract boolean open();
	public abstract void close();
	public MediaChannelInfo getMediaInfo(){
		return media_info;
	}
	/**
	 * Starts in MC_CREATED with channelId -1 until setChannelId assigns one.
	 */
	public MediaChannel( MediaChannelInfo info) {
		super();
		media_info = info;
		state = MCState.MC_CREATED;
		channelId = -1;
	}
	
	/**
	 * Returns null for an absent key.
	 */
	public Object getProp(String key){
		if(props.containsKey(key)){
			return props.get(key);
		}else{
			return null;
		}
	}
	
	public void setProp(String key, Object propValue){
		props.put(key, propValue);
	}
	
	public void setSurface(Surface surface){
		this.surface = surface;
	}
	
	/**
	 * Derives surface from the holder, and a null holder clears both fields.
	 */
	public void setSurfaceHolder(SurfaceHolder holder){
		this.surfaceHodler = holder;
		if(surfaceHodler != null){
			this.surface = surfaceHodler.getSurface();
		}else{
			this.surface = null;
		}
	}
	
	public void onFrame(int codec,int width, int height){
		
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * Plain delegation; no locking is added.
	 */
	public void setState(MCState state){
		setStateNoSync(state);
	}

	public MCState getState() {
		return state;
	}

	/**
	 * Setting the current state again does nothing and logs nothing. Any change away from MC_DEAD
	 * is refused with a warning, and every other change is logged and applied.
	 */
	public void setStateNoSync(MCState state){
		if(this.state != state ){
			if(this.state == MCState.MC_DEAD){
				Log.w(TAG, "channel:" + getChannelId() + "can not change state from " +  this.state.toString() + " to:"+ state.toString());
				return;
			}else{
				Log.i(TAG, "channel:" + getChannelId() + " state from " +  this.state.toString() + " to:"+ state.toString());
			    this.state = state;
			}
		}
	}

	/**
	 * The base reqBuffer returns null, so this yields null unless a subclass overrides reqBuffer;
	 * the null check covers that case.
	 */
	public ComBuffer reqBufferAndSetLenTs(int len, long ts){
		ComBuffer buffer = reqBuffer(len);
		if (buffer != null) {
			buffer.setTs(ts);
			buffer.setLen(len);
		}
		return buffer;
	}
	
	
	public void onVideoFrame(ComBuffer comBuffer) {

	}
	
	public void onVideoFrame(byte[] data, int len, long pts) {

	}

	public void onVideoFrame(ByteBuffer buffer, int Bps, int len, long ts) {
		
	}
	
	public void rotate(int degree){
		
		
	}

    public int getRotate(){
        // Default reports no rotation.
        return 0;
    }
	
	public ComBuffer reqBuffer(int len) {
		// Base channels have no buffer source.
		return null;
	}

	public void onAudioFrame(ComBuffer comBuffer) {

	}

	public void onAudioFrame(ByteBuffer buffer, int Bps, int len, long ts) {
		
	}
	
	
	public void onAudioFrame(byte[] data, int len, long pts) {
		
	}

	public void onRefreshTrackInfo(String album, String title, String artist) {

	}

	public void onRefreshCoverArt(byte[] data, int len) {

	}
	
	
	public void showPicture(String path) {
		
	}
	
	public void showPicture(ComBuffer data){
		
	}
	


	public int getDuation() {
		return 0;
	}
	
	

	public int getPlayerStatus() {
		return 0;
	}

	public void pause() {

	}

	public void play() {

	}

	public void seek(int timeInS) {

	}
	
	public int getPts(){
		// Default value when a subclass does not override it.
		return 1;
	}
	
	public void hindCursor(){
		
	}
	
	
	public void updateCursorShape(byte[] data){
		
	}
	
	public void updateCursorPos(short x, short y){
		
	}
	
	public void notifyTrackCodecInfo(int codec,AudioTrackInfo otherTrack){
		
	}
	
	public void setTrackCodecInfo(byte[] info, int fmtType,String fmtDsp){
		
	}
	
	public void ctrl(int type){
		
	}

	public void setVolume(int value) {
		
	}

	public void setMute() {
		
	}

	public void setUnmute() {
		
	}
	
	public int onLostHeartbeat(int lostTicks){
	    // Default return for subclasses that do not handle lost heartbeats.
	    return 0;
	}
	
	public void onRecoverHeartbeat(){
	    
	}
	
	public MediaChannelInfo mediaNegotiation(MediaChannelInfo reqMediaInfo, UserInfo userInfo){
	    // Default accepts the requested media info unchanged; subclasses may return an adjusted
	    // copy.
	    return reqMediaInfo;
	}
	
	public void onUpdateMediaRsp(MediaChannelInfo rspMediaInfo){
		
	}
}
