/*
 * Describes the remote device behind a channel: its kind, name, address, model, MAC, free-form
 * data and group role. Module stores it on each new channel.
 */
package com.ixtavik.cbox.module;

public class UserInfo {
	/**
	 * Expected to be one of the CALL_DEVICE_* values, but nothing checks it.
	 */
	public int deviceType;
	public static final int CALL_DEVICE_MIRACAST = 0;
	public static final int CALL_DEVICE_AIRPLAY = 1;
	public static final int CALL_DEVICE_ANDROID_APP = 3;
    public static final int CALL_DEVICE_IOS_APP = 4;
    public static final int CALL_DEVICE_WINDOWS_APP = 5;
    public static final int CALL_DEVICE_MAC_APP = 6;

    public static final int CALL_DEVICE_CHROMECAST = 8;
    public static final int CALL_DEVICE_REMOTE_STREAM = 11;
    public static final int CALL_DEVICE_USB = 99;
    public static final int CALL_DEVICE_UNKNOW = 100;
    public String ip;
    public String model;
    public String macAddr;
    public String userData;
    /**
     * -1 unless the constructor that takes it is used.
     */
    public int groupRoleId;
    
    public String deviceName;
    
    /**
     * Returns the same value as getDeviceName.
     */
    public String deviceNameString() {
		return deviceName;
	}



	
	@Override
	public String toString() {
		String ret = "";
		switch(deviceType){
		case CALL_DEVICE_MIRACAST:
			ret = "Miracast : " + deviceName;
			break;
		case CALL_DEVICE_IOS_APP:
			ret = "IOSApp : " + deviceName;
			break;
		case CALL_DEVICE_MAC_APP:
			ret = "MacApp : " + deviceName;
			break;
		case CALL_DEVICE_WINDOWS_APP:
			ret = "Window : " + deviceName;
			break;
		case CALL_DEVICE_AIRPLAY:
			ret = "Airplay : " + deviceName;
			break;
		case CALL_DEVICE_CHROMECAST: //8
			ret = "ChromeCast : " + deviceName;
			break;
		default:
			ret = "Unknown : " + deviceName;
			break;
		}
		return ret;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public UserInfo(int deviceType,String deviceName){
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = "0.0.0.0";
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
	}
	
	public UserInfo(int deviceType,String deviceName, String ip){
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
	}
	
	public UserInfo(int deviceType,String deviceName, String ip, int groupRoleId){
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = groupRoleId;
	}
	
	public UserInfo(int deviceType,String deviceName, String ip,String model){
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = model;
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
	}
	
	public UserInfo(int deviceType,String deviceName, String ip,
			String model, String mac) {
		super();
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = model;
		this.macAddr = mac;
		this.userData = "";
		this.groupRoleId = -1;
	}
	
	public UserInfo(int deviceType,String deviceName, String ip,
			String model, String mac, String userdata) {
		super();
		this.deviceType = deviceType;
		this.deviceName = deviceName;
		this.ip = ip;
		this.model = model;
		this.macAddr = mac;
		this.userData = userdata;
		this.groupRoleId = -1;
	}
	
	/**
	 * Used by Module.reqMediaChannel(MediaChannelInfo); the device type is CALL_DEVICE_UNKNOW and
	 * the name is "UNKNOW".
	 */
	public UserInfo(){
		super();
		this.deviceType = CALL_DEVICE_UNKNOW;
		this.deviceName = "UNKNOW";
		this.ip = "0.0.0.0";
		this.model = "";
		this.macAddr = "";
		this.userData = "";
		this.groupRoleId = -1;
	}

	public int getGroupRoleId() {
		return groupRoleId;
	}

	public void setGroupRoleId(int groupRoleId) {
		this.groupRoleId = groupRoleId;
	}

	
	
	
}
