/*
 * Exercises H5Activity from the page's side: tests call the AndroidBridge interface object
 * directly, as page script would, and idle the main looper so the posted handler work runs.
 * Outcomes are read from shadows: started intents, loaded URLs, the last evaluated script, dialogs
 * and finishing state. Several tests reopen the activity with open, because a handler that
 * finishes one instance ends its use. Results from EventBus, callbacks and file choosers all
 * collect in received, in arrival order.
 */
package com.belretra.esignsdk.h5;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.R;
import com.belretra.esignsdk.data.AuthEvent;
import com.belretra.esignsdk.h5.base.BaseWebViewClient;
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;
import com.belretra.esignsdk.h5.jsbridge.BridgeWebViewClient;
import com.belretra.esignsdk.h5.view.CustomDialog;
import com.belretra.esignsdk.h5.view.X5WebView;
import com.belretra.esignsdk.video.PreviewActivity;

import esign.internal.web.util.WebViewHelper;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    /**
     * Shared sink for event results, reply data and chosen file URIs, compared as a whole list at
     * the end of a test.
     */
    private final List<Object> received = new ArrayList<>();
    private ActivityController<H5Activity> controller;
    private H5Activity activity;
    private X5WebView webView;
    private BridgeWebView.JsInterface page;

    /**
     * Each call builds a new activity, so the fields below always point at the latest one.
     */
    private void open() {
        controller = Robolectric.buildActivity(H5Activity.class, new Intent().putExtra("url", "https://a.example/sign")).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // The object page script reaches as AndroidBridge; calling send and reply on it plays the
        // page.
        page = (BridgeWebView.JsInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE);
        webView.loadUrl("https://a.example/sign");
    }

    private void send(String handlerName, String data) {
        // Every call uses callback id js_1; send only posts the work, so idling the main looper is
        // what runs the handler.
        page.send(handlerName, data, "js_1");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntentForResult started() {
        // Returns null when nothing was started; each call consumes one intent.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    //页面收到的调用: [handler名, 数据, callbackId]
    private JSONArray lastCall() throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js.startsWith("WebViewJavascriptBridge._handleMessage("));
        // Works because callHandler quotes each argument: _handleMessage("a","{}","native_1")
        // becomes the array ["a","{}","native_1"].
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]");
    }

    @Subscribe
    public void onAuthEvent(AuthEvent event) {
        received.add(event.getResult());
    }

    @Test
    public void pageCallsBridgeHandlers() {
        open();
        // A router call must open a new H5Activity for a result, with the path as its url extra.
        send("router", "{\"path\":\"https://a.example/next\",\"params\":\"{}\"}");
        IntentForResult router = started();
        assertEquals(H5Activity.class.getName(), router.intent.getComponent().getClassName());
        assertEquals("https://a.example/next", router.intent.getStringExtra("url"));
        send("notification", "{\"action\":\"record\",\"params\":\"blink\"}");
        send("record", "{\"action\":\"start\",\"params\":\"nod\"}");
        // Started intents come back newest first, so the later record call with nod is read before
        // the notification with blink; both use request code 18 and pass params as actionList.
        for (String actions : new String[]{"nod", "blink"}) {
            IntentForResult record = started();
            assertEquals(PreviewActivity.class.getName(), record.intent.getComponent().getClassName());
            assertEquals(18, record.requestCode);
            assertEquals(actions, record.intent.getStringExtra("actionList"));
        }
        // Registered only around the businessRes notification, so only that event reaches
        // received.
        EventBus.getDefault().register(this);
        send("notification", "{\"action\":\"businessRes\",\"params\":\"https://a.example/result\"}");
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList("https://a.example/result"), received);

        // Payloads that are not JSON must start nothing and leave the activity open.
        send("router", "not json");
        send("notification", "not json");
        assertNull(started());
        assertFalse(activity.isFinishing());
        send("notification", "{\"action\":\"backToFinish\"}");
        assertTrue(activity.isFinishing());
        // backToFinish ended the last instance, so the close handler is checked on a fresh one.
        open();
        send("close", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callHandlerHandsPageReplyToCallback() throws Exception {
        open();
        // Shadow web views run no script, so the test reads the evaluated call and replies by hand
        // with its callback id.
        webView.callHandler("pageHandler", "{\"a\":1}", data -> received.add(data));
        JSONArray call = lastCall();
        assertEquals("pageHandler", call.getString(0));
        assertEquals("{\"a\":1}", call.getString(1));
        // A reply with an unknown id is dropped; only the matching id reaches the callback, once.
        page.reply("other", "lost");
        page.reply(call.getString(2), "done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("done"), received);
    }

    @Test
    public void webViewClientHandlesUrls() {
        open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // realBack links with status=false are consumed without closing the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "esign://demo/realBack?status=false"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "jsbridge://tsignRealBack?status=false"));
        assertFalse(activity.isFinishing());
        // Ordinary https links are handled by loading them into the same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://a.example/page"));
        assertEquals("https://a.example/page", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "签署");
        // The title from onReceivedTitle is shown in tv_title once the page finishes, and the
        // activity title follows the web view's.
        client.onPageFinished(webView, "https://a.example/page");
        assertEquals("签署", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(webView.getTitle(), activity.getTitle().toString());

        // An app-scheme link that no installed activity resolves must open a CustomDialog titled
        // 提示 with a centred message instead.
        client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1");
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(android.R.id.title)).getText().toString());
        assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity());
        shadowOf(webView).setCanGoBack(true);
        // The positive button is expected to close the dialog and take the web view back one page.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // Once a launcher activity is registered for that scheme, the same kind of link is handed
        // off as an ACTION_VIEW intent carrying the full URL.
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayLauncher";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=2"));
        assertEquals("alipays://platformapi/startApp?appId=2", shadowOf(activity).getNextStartedActivity().getDataString());
        // tel: links through BaseWebViewClient start two intents, a permission request and a dial,
        // read newest first.
        assertTrue(new BaseWebViewClient(activity, webView).shouldOverrideUrlLoading(webView, "tel:10086"));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

        // status=true and tsignCode=0 links must each finish a fresh page; the signResult check
        // applies to the last one, from signBack.
        for (String url : new String[]{"esign://demo/realBack?status=true", "jsbridge://tsignRealBack?status=true", "esign://demo/signBack?tsignCode=0"}) {
            open();
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
            assertTrue(url, activity.isFinishing());
        }
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("signResult", false));
        open();
        // tsignCode=1 still returns RESULT_OK, but with signResult false.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "js://signCallback?tsignCode=1");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("signResult", true));
    }

    @Test
    public void bridgeOnlyOpenToFirstPageOrigin() {
        open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // On a page of another origin no bridge script is injected, and a close call from that
        // page is ignored.
        client.shouldOverrideUrlLoading(webView, "https://b.example/page");
        client.onPageFinished(webView, "https://b.example/page");
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        send("close", "{}");
        assertFalse(activity.isFinishing());
        // Back on the first origin, injection and handler calls work again.
        client.shouldOverrideUrlLoading(webView, "https://a.example/next");
        client.onPageFinished(webView, "https://a.example/next");
        assertEquals(BridgeWebViewClient.BRIDGE_JS, shadowOf(webView).getLastEvaluatedJavascript());
        send("close", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndCloseButtons() {
        open();
        // While the web view can go back, the back button and the back key each go back once
        // instead of finishing.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.back).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Without history, the back button finishes the page.
        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        open();
        // A fresh web view has no history, so the back key finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        open();
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        open();
        // The SDK can also finish the H5Activity that is open.
        EsignSdk.getInstance().finishH5Activity();
        assertTrue(activity.isFinishing());
    }

    /**
     * Minimal chooser parameters carrying one accept type; only getAcceptTypes varies between
     * calls.
     */
    private static WebChromeClient.FileChooserParams accept(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserHandsPickedUriToPage() {
        open();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Records the first chosen URI, or null when the chooser returns none.
        ValueCallback<Uri[]> files = uris -> received.add(uris == null ? null : uris[0]);
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(webView, files, accept("image/*"));
        IntentForResult picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        // An OK result hands the picked URI to the page's callback.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // An empty accept type still opens a picker; cancelling it must deliver null, so received
        // ends as [picked, null].
        chrome.onShowFileChooser(webView, files, accept(""));
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(picked, null), received);

        shadowOf(activity.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        // With storage permission denied, openFileChooser requests the permission first and starts
        // no picker until the grant result arrives.
        chrome.openFileChooser(uri -> received.add(uri), "", "");
        assertEquals(WebViewHelper.REQUEST_CODE_PERMISSION, started().requestCode);
        assertNull(started());
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(WebViewHelper.REQUEST_CODE_PERMISSION,
                new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting it resumes the pending choice with the file request code.
        assertEquals(WebViewHelper.REQUEST_CODE_FILE, started().requestCode);
    }

    @Test
    public void realnameUrlLinkLoadsDecodedUrl() throws Exception {
        open();
        // An empty realnameUrl leaves the original page loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("esign://demo/open?realnameUrl=")));
        assertEquals("https://a.example/sign", shadowOf(webView).getLastLoadedUrl());
        String url = "https://a.example/real?id=1&name=a b";
        // URLEncoder turns the space into + and the characters : / ? & = into %XX escapes; the
        // page must load the URL with all of them undone.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("esign://demo/open?realnameUrl=" + URLEncoder.encode(url, "utf-8"))));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    //PreviewActivity录制: video为null时相机没有返回视频
    private PreviewActivity record(IntentForResult request, int resultCode, String video) {
        assertEquals(18, request.requestCode);
        // Drives one recording end to end: it starts PreviewActivity from the request, answers its
        // camera capture, then passes the preview's result back to H5Activity as the answer to the
        // request.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, request.intent).setup().get();
        ViewGroup content = preview.findViewById(android.R.id.content);
        // The first view in the preview is expected to show the requested action, which is blink
        // in every call here.
        assertEquals("blink", ((TextView) content.getChildAt(0)).getText().toString());
        Intent capture = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Intent data = null;
        if (video != null) {
            // The URI ends in the video's length, 11 for "first video" and 20 for "second, longer
            // video", so the two recordings use different URIs and streams.
            Uri uri = Uri.parse("content://media/external/video/media/" + video.length());
            shadowOf(preview.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(video.getBytes()));
            data = new Intent().setData(uri);
        }
        shadowOf(preview).receiveResult(capture, resultCode, data);
        // Whatever the camera returns, the preview finishes at once.
        assertTrue(preview.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        return preview;
    }

    @Test
    public void recordedVideosReachPageAsBase64() throws Exception {
        open();
        for (String video : new String[]{"first video", "second, longer video"}) {
            send("notification", "{\"action\":\"record\",\"params\":\"blink\"}");
            record(started(), Activity.RESULT_OK, video);
            JSONArray call = lastCall();
            assertEquals("getRecordFile", call.getString(0));
            // The page gets the recording through its getRecordFile handler as a data URL: the mp4
            // prefix followed by the video bytes in unwrapped Base64.
            assertEquals("data:video/mp4;base64," + Base64.encodeToString(video.getBytes(), Base64.NO_WRAP),
                    new JSONObject(call.getString(1)).getString("file"));
        }
    }

    @Test
    public void cancelledRecordingSendsNothing() {
        open();
        send("record", "{\"params\":\"blink\"}");
        // An OK capture without data and a cancelled capture with a video must both give
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(record(started(), Activity.RESULT_OK, null)).getResultCode());
        send("record", "{\"params\":\"blink\"}");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(record(started(), Activity.RESULT_CANCELED, "video")).getResultCode());
        // Neither case may call the page.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
