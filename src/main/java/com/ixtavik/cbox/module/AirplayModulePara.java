/*
 * Holds the settings AirplayModule turns into native init properties. The constructors fill name,
 * password, ethname, keyPath, cant and preferResolution; secretkey stays null until setSecretkey
 * is called.
 */
package com.ixtavik.cbox.module;

public class AirplayModulePara {
	
	/**
	 * Values for preferResolution; AirplayModule.initModule writes them as the strings "0" and
	 * "1".
	 */
	public static final int Resolution_1080P = 0;
	public static final int Resolution_720P = 1;
	
	private String name;
	
	
	private String password;
	
	private String ethname;
	
	private String cant;
	
	private String keyPath;
	
	private int preferResolution;
	
	/**
	 * No constructor sets this field, and AirplayModule.initModule needs it non-null.
	 */
	private String secretkey;

	/**
	 * The parameter order puts keyPath before cant, which differs from the field order; swapping
	 * them compiles silently because both are String.
	 */
	public AirplayModulePara(String name, String password, String ethname,
			String keyPath,String cant, int preferResolution) {
		super();
		this.setName(name);
		this.password = password;
		this.ethname = ethname;
		this.setKeyPath(keyPath);
		this.cant = cant;
		this.preferResolution = preferResolution;
	}
	
	/**
	 * Same as the full constructor, but preferResolution defaults to Resolution_1080P.
	 */
	public AirplayModulePara(String name, String password, String ethname,
			String keyPath,String cant) {
		super();
		this.setName(name);
		this.password = password;
		this.ethname = ethname;
		this.setKeyPath(keyPath);
		this.cant = cant;
		this.preferResolution = Resolution_1080P;
	}
	
	public AirplayModulePara(String name,String ethname,String keyPath,String cant){
		super();
		this.setName(name);
		// Empty string rather than null, so both AirplayModule init paths can pass the password to
		// Properties.setProperty.
		this.password = "";
		this.ethname = ethname;
		this.setKeyPath(keyPath);
		this.cant = cant;
		this.preferResolution = Resolution_1080P;

	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEthname() {
		return ethname;
	}

	public void setEthname(String ethname) {
		this.ethname = ethname;
	}

	public String getCant() {
		return cant;
	}

	public void setCant(String cant) {
		this.cant = cant;
	}

	public int getPreferResolution() {
		return preferResolution;
	}

	public void setPreferResolution(int preferResolution) {
		this.preferResolution = preferResolution;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKeyPath() {
		return keyPath;
	}

	public void setKeyPath(String keyPath) {
		this.keyPath = keyPath;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public void setSecretkey(String secretkey) {
		this.secretkey = secretkey;
	}
	
	
}
