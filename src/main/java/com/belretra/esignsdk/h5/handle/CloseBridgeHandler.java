/*
 * Bridge handler that finishes its Activity on every call, ignoring both the data string and the
 * callback, so no reply is sent.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;

import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

public class CloseBridgeHandler implements BridgeHandler {

    public Activity mContext;

    public CloseBridgeHandler(Activity context) {
        mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        mContext.finish();
    }
}
