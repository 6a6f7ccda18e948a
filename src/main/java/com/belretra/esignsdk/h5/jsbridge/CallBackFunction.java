/*
 * Receives the string reply of one bridge call, in either direction.
 */
package com.belretra.esignsdk.h5.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
