/*
 * Bare Service that clients cannot bind, because onBind returns null; it overrides nothing else.
 */
package com.fennevik.assetclientapp.Custom.Util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

//个推推送服务
public class MyPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
