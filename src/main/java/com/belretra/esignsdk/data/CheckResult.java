/*
 * Status and expiry pair with no setters or constructor, so values other than 0 can arrive only
 * through reflection, such as JSON parsing.
 */
package com.belretra.esignsdk.data;

public class CheckResult {
    private int status;
    private long expiredTime;

    public int getStatus() {
        return status;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
