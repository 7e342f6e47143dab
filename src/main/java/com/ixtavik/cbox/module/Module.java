/*
 * Base for media modules, which forward channel and notification calls to a ModuleImpItf set
 * through setImp. Without an implementation, requests return null or 0 and notifications do
 * nothing.
 */
package com.ixtavik.cbox.module;

import java.util.Properties;

public abstract class Module {
	private ModuleImpItf imp = null;
	public abstract int getModuleType();
	public abstract String getModuleTypeName();

	public void setImp(ModuleImpItf imp) {
		this.imp = imp;
	}

	public Module() {
		super();
	}

	public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo) {
		// Uses a default UserInfo, so the channel still gets "user" and "ip" properties.
		return reqMediaChannel(channelInfo, new UserInfo());
	}
	
	public MediaChannel reqMediaChannel(MediaChannelInfo channelInfo, UserInfo userInfo) {
		if(imp != null){
			MediaChannel channel = imp.reqMediaChannel(channelInfo, userInfo);
			if(channel != null){
				//设置用户信息
				if(userInfo != null){
					// Skipped for a null userInfo. Because the table rejects nulls, a UserInfo
					// whose ip is null throws NullPointerException on the next line.
					channel.setProp("user", userInfo);
					channel.setProp("ip", userInfo.ip);
				}
				return channel;
			}
		}
		
		return null;
	}

	public void relMediaChannel(MediaChannel channel) {
		if(imp != null){
			imp.relMediaChannel(channel);
		}
		// Runs after the implementation's release, and also when no implementation is set.
		onRelMediaChannel(channel);
	}
	
	protected void onRelMediaChannel(MediaChannel channel){
		
	}
	public void notifyCtrl(MediaChannel channel, int type) {
		if(imp != null){
			imp.notifyCtrl(channel, type);
		}
	}

	public void probeRenderAbility(Properties prop) {
		if(imp != null){
			imp.probeRenderAbility(prop);
		}
	}

	public  void showPinCode(String deviceName, String pinCode){
		if(imp != null){
			imp.showPinCode(deviceName, pinCode);
		}
	}

	public void verifyPinCodeSuccess(String deviceName){
		if(imp != null){
			imp.verifyPinCodeSuccess(deviceName);
		}
	}
	
	public int notifyUpdateLicense(int type){
		if(imp!= null){
			return imp.notifyUpdateLicense(type);
		}
		// Result when no implementation is set.
		return 0;
	}

}
