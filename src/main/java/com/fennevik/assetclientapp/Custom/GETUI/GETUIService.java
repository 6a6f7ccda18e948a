/*
 * React Native module named "GETUI" whose rnCallNative runs the combined Getui push and Tencent IM
 * setup using the React application context stored at construction.
 */
package com.fennevik.assetclientapp.Custom.GETUI;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class GETUIService extends ReactContextBaseJavaModule {
    private Context mContext;
    public GETUIService(ReactApplicationContext reactContext){
        super(reactContext);
        this.mContext =  reactContext;
    }

    //初始化个推与IM
    @ReactMethod
    public void rnCallNative(){
        GETUIHelper geTui = new GETUIHelper();
        // The application context is passed rather than an activity, so setup does not need a
        // screen in the foreground.
        geTui.geTuiInit(mContext);
    }

    @Override
    public String getName() {
        return "GETUI";
    }
}
