// Stand-in for Tencent IM's UI kit (com.tencent.qcloud.tim.uikit.TUIKit): not served, and the IM
// server can't be had. It keeps the app id and configs it is initialised with.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    public static int sdkAppId;
    private static TUIKitConfigs configs;

    public static synchronized TUIKitConfigs getConfigs() {
        if (configs == null) {
            configs = new TUIKitConfigs();
        }
        return configs;
    }

    public static synchronized void init(Context context, int appId, TUIKitConfigs kitConfigs) {
        sdkAppId = appId;
        configs = kitConfigs;
    }
}
