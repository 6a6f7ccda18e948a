/*
 * IntentService that only logs the action and extras of each delivered intent on its worker
 * thread, skipping a null intent; TAG also names that worker thread.
 */
package com.fennevik.assetclientapp.Custom.Util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

//接收个推消息
public class MyReceiveIntentService extends IntentService {
    private static final String TAG = "MyReceiveIntentService";

    public MyReceiveIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Log.d(TAG, "onHandleIntent: " + intent.getAction() + " " + intent.getExtras());
        }
    }
}
