// Stand-in for Getui's push SDK (com.igexin.sdk.PushManager): not served, and its push server
// can't be had. It starts the app's push service and keeps the class that would receive messages.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager instance;

    //接收推送消息的IntentService
    public Class<?> pushIntentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        pushIntentService = intentService;
    }
}
