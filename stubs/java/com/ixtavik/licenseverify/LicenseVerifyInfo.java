/*
 * Stand-in for the licence verification library (not the real one): what a verified licence
 * tells, its deadline (yyyy-MM-dd) and the device it was granted to. The stand-in never makes one.
 */
package com.ixtavik.licenseverify;

public class LicenseVerifyInfo {
    private String deadLine;
    private String licensedeviceId;

    public String getDeadLine() {
        return deadLine;
    }

    public String getLicensedeviceId() {
        return licensedeviceId;
    }

    @Override
    public String toString() {
        return "LicenseVerifyInfo{deadLine='" + deadLine + "', licensedeviceId='" + licensedeviceId + "'}";
    }
}
