/*
 * Three bridge actions share a (context, action-or-path, params) signature: router opens the path
 * in a new H5Activity, getRecordFile passes params to H5Activity.recordVideo, and notification
 * only logs the action.
 */
package com.belretra.esignsdk.h5.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.belretra.esignsdk.h5.H5Activity;

//桥接handler通过反射调用的实现类
public class JsBridgeInterfaceImp {

    private static final String TAG = "JsBridgeInterfaceImp";

    //在新的H5界面打开path
    public void router(Context context, String path, String params) {
        // The cast throws ClassCastException unless context is an Activity; getRecordFile likewise
        // needs an H5Activity.
        H5Activity.startActivity((Activity) context, path);
    }

    //开始录制视频
    public void getRecordFile(Context context, String action, String params) {
        ((H5Activity) context).recordVideo(params);
    }

    //record与businessRes由handler自身处理
    public void notification(Context context, String action, String params) {
        Log.d(TAG, "notification: " + action);
    }
}
