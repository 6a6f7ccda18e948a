/*
 * Connects WebView file inputs to the system content picker through one shared instance.
 * onShowFileChooser or openFileChooser stores the page's callback and opens a picker, first
 * requesting storage read permission if it is missing. The host Activity must forward its
 * permission result to onPermissionResult and its activity result to onActivityResult, so the
 * chosen URI, or null, reaches the stored callback.
 */
package esign.internal.web.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {

    //文件选择请求码
    public static final int REQUEST_CODE_FILE = 0x101;
    public static final int REQUEST_CODE_PERMISSION = 0x102;

    private static WebViewHelper instance;

    /**
     * Pending callbacks for the array-based and the single-URI chooser APIs; each is cleared after
     * one delivery so it is never answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;
    //等待权限的文件选择
    private Intent waitingPicker;

    /**
     * Created lazily; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized WebViewHelper getInstance() {
        if (instance == null) {
            instance = new WebViewHelper();
        }
        return instance;
    }

    public void initWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessages = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        openPicker(activity, acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null);
        return true;
    }

    public boolean openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        uploadMessage = uploadMsg;
        openPicker(activity, acceptType);
        return true;
    }

    private void openPicker(Activity activity, String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        if (hasPermission(activity)) {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE);
        } else {
            // The intent is held until onPermissionResult, and a newer picker request made before
            // then replaces it.
            waitingPicker = intent;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    private boolean hasPermission(Activity activity) {
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void onPermissionResult(Activity activity) {
        if (waitingPicker == null) {
            return;
        }
        Intent intent = waitingPicker;
        // Cleared before launch so a repeated permission callback cannot start the picker twice;
        // on denial the page's callback gets null instead of staying unanswered.
        waitingPicker = null;
        if (hasPermission(activity)) {
            activity.startActivityForResult(intent, REQUEST_CODE_FILE);
        } else {
            receiveValue(null);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE) {
            return false;
        }
        // A cancelled pick or missing data passes null, which still releases the stored callback.
        receiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    private void receiveValue(Uri uri) {
        if (uploadMessages != null) {
            // The array API gets a one-element array, or null when nothing was chosen.
            uploadMessages.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadMessages = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }
}
