/*
 * Lets pages and native code call each other's named handlers through the AndroidBridge JavaScript
 * interface. A page's send runs on the main thread. It is dropped unless the current page's origin
 * matches the first loaded URL, and otherwise it is answered through _handleReply with the page's
 * callback id. callHandler stores its callback under a fresh id and calls _handleMessage; the
 * page's reply removes that callback and runs it.
 */
package com.belretra.esignsdk.h5.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belretra.esignsdk.h5.handle.BridgeHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BridgeWebView extends WebView {

    //页面调用原生的接口名
    public static final String JS_INTERFACE = "AndroidBridge";

    /**
     * Native handlers by name; registering the same name again replaces the earlier handler.
     */
    private Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * Native callbacks waiting for a page reply, keyed by callback id; each is removed when its
     * reply arrives, so it runs at most once, and unanswered ones stay here.
     */
    private Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /**
     * JavaScript interface methods run on a background thread, so both of them post their work
     * here before touching the maps or the view.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private long uniqueId = 0;
    /**
     * Scheme plus authority of the first loadUrl argument; it is set once and then compared by
     * isTrusted.
     */
    private String origin;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JsInterface(), JS_INTERFACE);
    }

    //桥只对与首个加载页面同源的页面开放
    @Override
    public void loadUrl(String url) {
        if (origin == null) {
            origin = originOf(url);
        }
        super.loadUrl(url);
    }

    public boolean isTrusted(String url) {
        return origin != null && origin.equals(originOf(url));
    }

    private static String originOf(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    //调用页面注册的handler
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "native_" + (++uniqueId);
        responseCallbacks.put(callbackId, callBack);
        // JSONObject.quote makes each argument a quoted string literal, so quotes in the data stay
        // inside it.
        evaluateJavascript("WebViewJavascriptBridge._handleMessage(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")", null);
    }

    public class JsInterface {

        //页面调用原生handler
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = messageHandlers.get(handlerName);
                    // Unknown names, and calls from a page whose origin differs from the first
                    // page's, are dropped without any reply.
                    if (handler == null || !isTrusted(getUrl())) {
                        return;
                    }
                    handler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String reply) {
                            evaluateJavascript("WebViewJavascriptBridge._handleReply(" + JSONObject.quote(callbackId) + ","
                                    + JSONObject.quote(reply) + ")", null);
                        }
                    });
                }
            });
        }

        //页面返回原生调用的结果
        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBackFunction callBack = responseCallbacks.remove(callbackId);
                    if (callBack != null) {
                        callBack.onCallBack(data);
                    }
                }
            });
        }
    }
}
