/*
 * Builds the modules of CustomPackage against a plain Robolectric activity. In run, it calls them
 * in the order a JavaScript caller would and prints what each call changed: the SDK keys, the
 * started H5Activity with its visible error view, and the push service and TUIKit setup.
 * ModulesTest reuses modules to get the same map.
 */
package com.fennevik.assetclientapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.R;
import com.belretra.esignsdk.h5.H5Activity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.fennevik.assetclientapp.Custom.CustomPackage;
import com.fennevik.assetclientapp.Custom.ESIGN.EsignService;
import com.fennevik.assetclientapp.Custom.GETUI.GETUIService;
import com.igexin.sdk.PushManager;
import com.tencent.qcloud.tim.uikit.TUIKit;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The example of the README: does the part of React Native's JavaScript side, not a test.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    //React Native的当前Activity与按名称注册的模块
    public static Map<String, NativeModule> modules(Activity activity) {
        // onHostResume makes this the context's current activity, so intents started by modules
        // can be read back through shadowOf(activity).
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new CustomPackage().createNativeModules(reactContext)) {
            // Keyed by getName(), such as Demo and GETUI; two modules with one name would leave
            // only the later one.
            modules.put(module.getName(), module);
        }
        return modules;
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, NativeModule> modules = modules(activity);

        EsignService demo = (EsignService) modules.get("Demo");
        demo.rnCallNative();
        System.out.println("Demo.rnCallNative(): SDK keys set, appKey=" + EsignSdk.getInstance().appKey
                + " appSecret=" + EsignSdk.getInstance().appSecret);

        demo.goActivity("https://example.com/sign");
        // The intent from goActivity, which ModulesTest shows is started for a result with
        // REQUEST_CODE_H5.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Creating the page runs its licence check with the keys set above, and the message
        // reports the result through the ll_exception and webview visibility.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        System.out.println("Demo.goActivity(url): opened " + intent.getComponent().getClassName()
                + " with url=" + intent.getStringExtra("url") + "; licence check refused the keys: ll_exception "
                + (page.findViewById(R.id.ll_exception).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", webview " + (page.findViewById(R.id.webview).getVisibility() == View.GONE ? "gone" : "shown"));

        ((GETUIService) modules.get("GETUI")).rnCallNative();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("GETUI.rnCallNative(): push service started: " + service.getComponent().getClassName()
                + "; messages go to " + PushManager.getInstance().pushIntentService.getName()
                + "; TUIKit initialised with app id " + TUIKit.sdkAppId);
    }
}
