/*
 * After each page finishes loading, injects the page-side bridge script, but only into pages whose
 * origin matches the one BridgeWebView took from its first loadUrl. The script defines
 * WebViewJavascriptBridge at most once per page. Its callHandler sends through AndroidBridge with
 * ids js_1, js_2 and so on, and _handleReply runs and deletes the matching callback. Its
 * _handleMessage answers native calls through AndroidBridge.reply, and a
 * WebViewJavascriptBridgeReady event announces the bridge.
 */
package com.belretra.esignsdk.h5.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    //页面端的桥接脚本
    public static final String BRIDGE_JS = "if(!window.WebViewJavascriptBridge){window.WebViewJavascriptBridge=(function(){"
            + "var h={},c={},n=0;function s(d){return typeof d=='string'?d:JSON.stringify(d)}return{"
            + "registerHandler:function(name,f){h[name]=f},"
            + "callHandler:function(name,data,cb){var id='js_'+(++n);if(cb)c[id]=cb;AndroidBridge.send(name,s(data),id)},"
            + "_handleReply:function(id,data){var f=c[id];delete c[id];if(f)f(data)},"
            + "_handleMessage:function(name,data,id){var f=h[name];if(f)f(data,function(r){AndroidBridge.reply(id,s(r))})}}})();"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))}";

    private BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView.isTrusted(url)) {
            webView.evaluateJavascript(BRIDGE_JS, null);
        }
    }
}
