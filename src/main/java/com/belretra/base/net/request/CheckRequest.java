/*
 * Carries six string values for a check request, set once in the constructor; with no getters or
 * setters, the fields can only be read through reflection, such as a JSON converter.
 */
package com.belretra.base.net.request;

public class CheckRequest {
    private String licensedata;
    private String bundleId;
    private String platform;
    private String time;
    private String deviceId;
    private String sign;

    public CheckRequest(String licensedata, String bundleId, String platform, String time, String deviceId, String sign) {
        this.licensedata = licensedata;
        this.bundleId = bundleId;
        this.platform = platform;
        this.time = time;
        this.deviceId = deviceId;
        this.sign = sign;
    }
}
