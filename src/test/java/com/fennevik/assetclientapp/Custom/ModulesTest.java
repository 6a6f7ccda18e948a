/*
 * Drives the React Native modules built by StartExample.modules against a plain activity. The Demo
 * module's rnCallNative must set EsignSdk's keys, and its goActivity must start H5Activity for a
 * result with the given URL. That page must then show its exception view, because the licence
 * check refuses those keys. The GETUI module's rnCallNative must start MyPushService, set the push
 * intent service and initialise TUIKit with GETUIHelper.SDKAPPID.
 */
package com.fennevik.assetclientapp.Custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.R;
import com.belretra.esignsdk.h5.H5Activity;
import com.facebook.react.bridge.NativeModule;
import com.fennevik.assetclientapp.Custom.ESIGN.EsignService;
import com.fennevik.assetclientapp.Custom.GETUI.GETUIHelper;
import com.fennevik.assetclientapp.Custom.GETUI.GETUIService;
import com.fennevik.assetclientapp.Custom.Util.MyPushService;
import com.fennevik.assetclientapp.Custom.Util.MyReceiveIntentService;
import com.fennevik.assetclientapp.StartExample;
import com.igexin.sdk.PushManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private Activity activity;
    private Map<String, NativeModule> modules;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test gets a fresh activity and a freshly built module map, but EsignSdk stays one
        // shared instance.
        modules = StartExample.modules(activity);
    }

    @Test
    public void esignRnCallNativeSetsHelperKeys() {
        // Clears the singleton's keys first, so the values asserted below can only come from
        // rnCallNative.
        EsignSdk.getInstance().init(null, null);
        ((EsignService) modules.get("Demo")).rnCallNative();
        assertEquals("YOUR_ESIGN_KEY", EsignSdk.getInstance().appKey);
        assertEquals("YOUR_ESIGN_LICENSE", EsignSdk.getInstance().appSecret);
    }

    @Test
    public void goActivityOpensSigningPageThatRefusesPlaceholderKeys() {
        EsignService esign = (EsignService) modules.get("Demo");
        esign.rnCallNative();
        esign.goActivity("https://a.example/sign");
        esign.goActivity("https://b.example/sign");
        // Robolectric hands back the newest started intent first, so the second goActivity is read
        // before the first.
        IntentForResult second = shadowOf(activity).getNextStartedActivityForResult();
        IntentForResult first = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(H5Activity.class.getName(), first.intent.getComponent().getClassName());
        assertEquals(EsignSdk.REQUEST_CODE_H5, first.requestCode);
        assertEquals("https://a.example/sign", first.intent.getStringExtra("url"));
        assertEquals("https://b.example/sign", second.intent.getStringExtra("url"));

        // Starting the page from the recorded intent runs its licence check with the keys set
        // above.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, first.intent).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_exception).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void getuiRnCallNativeStartsPushAndTuiKit() {
        ((GETUIService) modules.get("GETUI")).rnCallNative();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyPushService.class.getName(), service.getComponent().getClassName());
        assertEquals(MyReceiveIntentService.class, PushManager.getInstance().pushIntentService);
        TUIKitConfigs configs = TUIKit.getConfigs();
        // Both the TUIKit field and the SDK config must carry the same app id.
        assertEquals(GETUIHelper.SDKAPPID, TUIKit.sdkAppId);
        assertEquals(GETUIHelper.SDKAPPID, configs.sdkConfig.getSdkAppId());
        assertNotNull(configs.customFaceConfig);
        assertNotNull(configs.generalConfig);
    }
}
