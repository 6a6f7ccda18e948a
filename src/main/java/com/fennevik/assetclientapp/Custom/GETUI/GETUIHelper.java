/*
 * Starts the Getui push SDK and the Tencent IM UI kit in one call. Push is set up with
 * MyPushService, and its events are routed to MyReceiveIntentService. A TUIKit config carrying the
 * IM app ID plus default face and general settings is then built and passed to TUIKit.init with
 * that same ID.
 */
package com.fennevik.assetclientapp.Custom.GETUI;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.util.Log;

import com.fennevik.assetclientapp.Custom.Util.MyPushService;
import com.fennevik.assetclientapp.Custom.Util.MyReceiveIntentService;
import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

//个推
public class GETUIHelper {

    /**
     * IM app ID, used both in the TIMSdkConfig and in TUIKit.init, so the two always match.
     */
    public static final int SDKAPPID = 1400521515;

    /**
     * 个推启动接口
     */
    public void geTuiInit(Context context){
        Log.d(TAG, "InitGeTui: 个推启动成功");

        PushManager.getInstance().initialize(context, MyPushService.class);
        PushManager.getInstance().registerPushIntentService(context, MyReceiveIntentService.class);
        
        //IM初始化信息
        final TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new TIMSdkConfig(SDKAPPID));
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());
        TUIKit.init(context, SDKAPPID, configs);
    }
}
