/*
 * Exposes e-sign to React Native under the module name "Demo": JavaScript calls rnCallNative to
 * set up the SDK, then goActivity with an agreement URL to open the signing page over the current
 * activity.
 */
package com.fennevik.assetclientapp.Custom.ESIGN;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class EsignService extends ReactContextBaseJavaModule {
    private Context mContext;
    public EsignService(ReactApplicationContext reactContext){
        super(reactContext);
        this.mContext =  reactContext;
    }

    //初始化
    @ReactMethod
    public void rnCallNative(){
        EsignHelper esignHelper = new EsignHelper();
        esignHelper.esignInit(mContext);
    }

    //接受rn穿过来的协议链接
    @ReactMethod
    public void goActivity(String url){
        // getCurrentActivity can return null when no activity is in the foreground, and the value
        // is passed on as is.
        Activity activity = getCurrentActivity();
        // A fresh helper per call holds no setup state; rnCallNative's setup lives in the SDK
        // singleton.
        EsignHelper esignHelper = new EsignHelper();
        esignHelper.goSign(mContext,url,activity);
    }

    @Override
    public String getName() {
        return "Demo";
    }
}
