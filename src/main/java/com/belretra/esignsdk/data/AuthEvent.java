/*
 * Mutable holder for one result string, which HttpUtils.getMethods uses as the URL to request.
 */
package com.belretra.esignsdk.data;

//H5业务结果事件
public class AuthEvent {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
