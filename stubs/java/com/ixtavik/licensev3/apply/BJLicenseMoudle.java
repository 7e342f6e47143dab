/*
 * Stand-in for the licence server's client library (not the real one): no licence server can be
 * reached from here, so every application is refused and no key is ever handed out.
 */
package com.ixtavik.licensev3.apply;

public class BJLicenseMoudle {
    /** Return code of a refused application: the licence server is not reachable. */
    public static final int RET_SERVER_UNREACHABLE = -1;

    private static BJLicenseMoudle instance = null;

    public static synchronized BJLicenseMoudle getInstance() {
        if (instance == null) {
            instance = new BJLicenseMoudle();
        }
        return instance;
    }

    public ApplyLicenseRetInfo applyLicense(String userCode, String mac, int type, String extra) {
        return new ApplyLicenseRetInfo(RET_SERVER_UNREACHABLE, null);
    }
}
