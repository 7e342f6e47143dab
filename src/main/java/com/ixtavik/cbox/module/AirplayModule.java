/*
 * Wraps the native bj_airplay library as module type 1. The static block loads the library when
 * the class is first initialized. Callers build an AirplayModulePara, and initModule or
 * init(AirplayModulePara) copies its fields into a Properties keyed by the PARA_NAME_* strings
 * before calling the native init, whose int result can be compared with the BJ_AIRPLAY_ERROR_*
 * constants. The native kickOut and setRenderBuffer act on MediaChannel objects that the inherited
 * Module.reqMediaChannel hands out.
 */
package com.ixtavik.cbox.module;

import java.nio.ByteBuffer;
import java.util.Properties;

public class AirplayModule extends Module{
	static{
		// Runs once at class initialization; if the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError, so the class is unusable and none of the native methods
		// below can be called.
		System.loadLibrary("bj_airplay");
	}
	/**
	 * Result codes for the native init: zero and small positive values form one block, and the
	 * VERIFY_* codes form a separate negative block from -101 to -109.
	 */
	public static final int BJ_AIRPLAY_ERROR_SUCCESS =0x0;
	public static final int BJ_AIRPLAY_ERROR_PORT_BINDERROR =0x1;
	public static final int BJ_AIRPLAY_ERROR_INIT_FAILED =0x2;
	public static final int BJ_AIRPLAY_ERROR_INIT_RAOP_FAILED =0x3;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_MAC_ERROR =-101;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_GET_HARDINFO_ERROR =-102;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_MAC_FAILED =-103;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_HARDINFO_FAILED =-104;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_SDKTYPE_FAILED =-105;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_TIME_EXPIRED =-106;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_DECODELICENSE_FAILED =-107;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_OTHER_ERROR =-108;
	public static final int BJ_AIRPLAY_ERROR_VERIFY_ERROR_EMPTY_CLICENSE =-109;
	
	public static final String PARA_NAME_DEVICE_NAME = "name";
	public static final String PARA_NAME_PASSWORD = "password";
	public static final String PARA_NAME_ETHNAME = "ethname";
	public static final String PARA_NAME_CANT = "cant";
	public static final String PARA_NAME_KEY_FRAMERATE = "framerate";
	public static final String PARA_NAME_KEY_RESOLUTION = "resolution";
	public static final String PARA_NAME_KEY_ROTATION = "rotation";
	public static final String PARA_NAME_KEY_PATH = "key_path";
	public static final String PARA_NAME_SECRETE_KEY = "secretkey";
	public static final String PARA_NAME_MDNS_DEAMON_ENABLE="mdnsd_enable";
	
	/**
	 * Native entry point; the Java init(AirplayModulePara) overload and initModule both end here
	 * with the Properties they build.
	 */
	public native int init(Properties para);
	public native void fini();
	public native void rename(String name);
	public native int setPassword(String pwd);
	public native void kickOut(MediaChannel channel);
	public native boolean updateProp(String key,String value);
	public native void enableDiscover();
	public native void disableDiscover();
	public native void setRenderBuffer(MediaChannel channel, ByteBuffer data, int w); 
	
	/**
	 * Sends eight keys: the five that init(AirplayModulePara) also sends, plus framerate fixed at
	 * "60", resolution as the decimal string of preferResolution ("0" for Resolution_1080P, "1"
	 * for Resolution_720P), and secretkey. Properties.setProperty rejects null values with
	 * NullPointerException, so every field read here, including secretkey, which no
	 * AirplayModulePara constructor sets, must be non-null first.
	 */
	public int initModule(AirplayModulePara para){
		Properties props = new Properties();
		props.setProperty(PARA_NAME_DEVICE_NAME, para.getName());
		props.setProperty(PARA_NAME_PASSWORD,para.getPassword());
		props.setProperty(PARA_NAME_ETHNAME, para.getEthname());
		props.setProperty(PARA_NAME_CANT, para.getCant());
		props.setProperty(PARA_NAME_KEY_PATH, para.getKeyPath());
		props.setProperty(PARA_NAME_KEY_FRAMERATE, Integer.toString(60));
		props.setProperty(PARA_NAME_KEY_RESOLUTION, Integer.toString(para.getPreferResolution()));
		props.setProperty(PARA_NAME_SECRETE_KEY, para.getSecretkey());
		
		return init(props);
	}
	
	/**
	 * Sends only name, password, ethname, cant and key_path, so the para's preferResolution and
	 * secretkey never reach the native side on this path. Any of those five fields being null
	 * throws NullPointerException from setProperty.
	 */
	public int init(AirplayModulePara para){
		Properties props = new Properties();
		props.setProperty(PARA_NAME_DEVICE_NAME, para.getName());
		props.setProperty(PARA_NAME_PASSWORD,para.getPassword());
		props.setProperty(PARA_NAME_ETHNAME, para.getEthname());
		props.setProperty(PARA_NAME_CANT, para.getCant());
		props.setProperty(PARA_NAME_KEY_PATH, para.getKeyPath());
		
		return init(props);
	}

	@Override
	public int getModuleType() {
		// Fixed type id for this module; getModuleTypeName gives the matching text.
		return 1;
	}

	@Override
	public String getModuleTypeName() {
		return "AirplayModule";
	}

	

}
