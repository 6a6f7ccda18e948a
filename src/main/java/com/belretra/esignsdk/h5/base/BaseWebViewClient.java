/*
 * Customizes page handling for a bridge-enabled WebView hosted by an Activity. Links with a tel:
 * scheme open the phone dialer instead of loading, and every other URL is passed to the bridge
 * client's own handling. When a page finishes, its document title, if it has one, becomes the
 * activity title, and any listener registered through the setter is told. Certificate errors stop
 * the load.
 */
package com.belretra.esignsdk.h5.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;
import com.belretra.esignsdk.h5.jsbridge.BridgeWebViewClient;

public class BaseWebViewClient extends BridgeWebViewClient {

    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public Activity mActivity;
    public int urlLen = 0;
    /**
     * Stays null until the setter is called, in which case page finishes run no callback.
     */
    public OnPageFinishListener mFragmentPageFinishListener;

    public BaseWebViewClient(Activity activity, BridgeWebView webView) {
        super(webView);
        this.mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // ACTION_DIAL only opens the dialer with the number filled in. Returning true keeps the
        // WebView from trying to load the tel: link itself.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                view.getContext().startActivity(intent);
                return true;
            } else {
                view.getContext().startActivity(intent);
                // This cast needs the WebView's context to be an Activity. The permission result
                // arrives in that activity under request code 1.
                Activity activity = (Activity) view.getContext();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return true;
            }
        }
        if (uri.getScheme().equals(HTTP) || uri.getScheme().equals(HTTPS)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The bridge client's own handling runs before the title is read and the listener is
        // called.
        super.onPageFinished(view, url);
        String title = view.getTitle();
        // A null or empty title leaves the activity's current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            mActivity.setTitle(title);
        }
        if (mFragmentPageFinishListener != null) {
            mFragmentPageFinishListener.onPageFinish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view,
                                   SslErrorHandler handler, SslError error) {
            //证书校验失败时取消加载
            handler.cancel();
    }

    public void setFragmentPageFinishListener(OnPageFinishListener subWebViewFragment) {
        // Passing null removes the listener.
        this.mFragmentPageFinishListener = subWebViewFragment;
    }
}
