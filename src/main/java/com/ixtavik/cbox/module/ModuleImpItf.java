/*
 * The back end a Module forwards to. Only channel request and release are abstract; the other
 * callbacks default to doing nothing or returning 0.
 */
package com.ixtavik.cbox.module;

import java.util.Properties;

public abstract class ModuleImpItf {

	public abstract MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo);

	public abstract void relMediaChannel(MediaChannel channel);

	public void notifyCtrl(MediaChannel channel,int type){
		
	}

	public void probeRenderAbility(Properties prop) {

	}

	public void showPinCode(String deviceName, String pinCode) {

	}

	public  void verifyPinCodeSuccess(String deviceName){

	}

	public int notifyUpdateLicense(int type){
		return 0;
	}

}
