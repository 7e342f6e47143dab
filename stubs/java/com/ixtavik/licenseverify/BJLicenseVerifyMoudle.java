/*
 * Stand-in for the licence verification library (not the real one): it holds no means of
 * decoding a licence key, so verification fails for every key.
 */
package com.ixtavik.licenseverify;

public class BJLicenseVerifyMoudle {
    private static BJLicenseVerifyMoudle instance = null;

    public static synchronized BJLicenseVerifyMoudle getInstance() {
        if (instance == null) {
            instance = new BJLicenseVerifyMoudle();
        }
        return instance;
    }

    public LicenseVerifyInfo getLicenseVerifyInfo(String key) {
        throw new IllegalArgumentException("licence key cannot be verified: " + key);
    }
}
