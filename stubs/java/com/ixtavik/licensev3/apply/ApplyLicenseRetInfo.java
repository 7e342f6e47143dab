/*
 * Stand-in for the licence server's client library (not the real one): the answer to a licence
 * application, a return code (0 only when a key was granted) and the key.
 */
package com.ixtavik.licensev3.apply;

public class ApplyLicenseRetInfo {
    private final int retcode;
    private final String licenseKey;

    ApplyLicenseRetInfo(int retcode, String licenseKey) {
        this.retcode = retcode;
        this.licenseKey = licenseKey;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
