/*
 * Hosts a web page for signing and identity checks inside an X5WebView and passes results between
 * the page and the native app. initView configures the web view, registers the JavaScript bridge
 * handlers and clients, then asks EsignSdk to verify; only on success does processExtraData load a
 * URL from the intent's data or its "url" extra. The web view, title view and current activity sit
 * in the companion object, so the static nested MyWebViewClient and H5FaceWebChromeClient can
 * reach them. Custom-scheme links caught by MyWebViewClient set the activity result or finish it.
 * A page-triggered recording opens PreviewActivity, and the recorded file comes back to the page
 * as Base64.
 */
package com.belretra.esignsdk.h5

import esign.internal.web.util.Base64Utils
import esign.internal.web.util.FileUtils
import esign.internal.web.util.WebViewHelper

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.belretra.base.base.BaseActivity
import com.belretra.esignsdk.EsignSdk
import com.belretra.esignsdk.R
import com.belretra.esignsdk.data.AuthEvent
import com.belretra.esignsdk.data.CloseEvent
import com.belretra.esignsdk.h5.base.BaseWebViewClient
import com.belretra.esignsdk.h5.handle.CloseBridgeHandler
import com.belretra.esignsdk.h5.handle.NotificationBridgeHandler
import com.belretra.esignsdk.h5.handle.RecordBridgeHandler
import com.belretra.esignsdk.h5.handle.RouterBridgeHandler
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView
import com.belretra.esignsdk.h5.view.CustomDialog
import com.belretra.esignsdk.h5.view.X5WebView
import com.belretra.esignsdk.video.PreviewActivity

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * Implements View.OnClickListener so the back arrow and the close text share the one onClick
 * handler.
 */
class H5Activity : BaseActivity(), View.OnClickListener {

    private var mClose: TextView? = null
    private var mBack: ImageView? = null
    private var llException: LinearLayout? = null
    private var rlTitle: RelativeLayout? = null

    /**
     * Set only once, from the first intent-extra URL that is not an alipay link; the null check in
     * processExtraData keeps later onNewIntent URLs from replacing it.
     */
    var curUrl: String? = null

    override fun initData() {
    }

    override fun initView() {
        // curContext is a companion field, so it points at whichever instance ran initView most
        // recently; the nested clients find the activity through it.
        curContext = this
        // mWebView is also a companion field; it is assigned here before setJSBridge and
        // processExtraData dereference it with !!.
        mWebView = findViewById<View>(R.id.webview) as X5WebView?
        llException = findViewById<View>(R.id.ll_exception) as LinearLayout?
        mTitle = findViewById<View>(R.id.tv_title) as TextView?
        rlTitle = findViewById<View>(R.id.rl_title) as RelativeLayout?
        mBack = findViewById<View>(R.id.back) as ImageView?
        mBack?.setOnClickListener(this)
        mClose = findViewById<View>(R.id.close) as TextView?
        mClose?.setOnClickListener(this)
        val webSetting = mWebView!!.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        // 8 MB
        webSetting.setAppCacheMaxSize(8388608L)
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.allowFileAccess = true
        webSetting.setAppCacheEnabled(true)
        val appCachePath = application.cacheDir.absolutePath
        webSetting.setAppCachePath(appCachePath)
        webSetting.databaseEnabled = true
        // LOAD_NO_CACHE makes every page load come from the network, even though the app cache and
        // its path are configured above.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // Remote debugging of page content is switched on only for debuggable builds on API 19 and
        // above.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // Bridge handlers and clients are in place before verification starts, so they already
        // exist when the first page loads.
        setJSBridge()
        WebViewHelper.getInstance().initWebView(mWebView, applicationContext)
        // On failure the exception layout replaces the web view and no URL is loaded; on success
        // the web view is shown and the page is loaded.
        EsignSdk.getInstance().startVerification(this, object : EsignSdk.SignCallback {
            override fun onFail() {
                llException?.visibility = View.VISIBLE
                mWebView?.visibility = View.GONE
            }

            override fun onSuccess() {
                mWebView?.visibility = View.VISIBLE
                llException?.visibility = View.GONE
                processExtraData()
            }

        })
    }

    private fun processExtraData() {
        val uri = intent.data
        if(uri != null){
            val url = uri.getQueryParameter("realnameUrl")
            if(!TextUtils.isEmpty(url)){
                try {
                    val decodeUrl = URLDecoder.decode(url,"utf-8")
                    mWebView!!.loadUrl(decodeUrl)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
        }else {
            // Reached for launches through startActivity below. URLs starting with "alipay" go to
            // an external app and return without loading. If no app handles them, the exception is
            // swallowed and the URL falls through to loadUrl.
            val url = intent.getStringExtra(URL)
            if (url.startsWith("alipay")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return
                } catch (e: Exception) {

                }

            }
            if (curUrl == null) {
                curUrl = url
            }
            mWebView!!.loadUrl(url)
        }

    }


    /**
     * Cookies are accepted, including third-party cookies on API 21 and above. Each handler is
     * registered under the name that page JavaScript uses to call it.
     */
    private fun setJSBridge() {
        CookieSyncManager.createInstance(this)
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true)
        }
        cookieManager.setAcceptCookie(true)
        mWebView?.registerHandler("router", RouterBridgeHandler(this))
        // backToFinish closes the activity, businessResult broadcasts the page's result string as
        // an AuthEvent to any EventBus subscriber, and record launches the video recorder.
        mWebView?.registerHandler("notification", NotificationBridgeHandler(this, object : NotificationBridgeHandler.OnNotification{
            override fun backToFinish() {
                finish()
            }

            override fun businessResult(result: String?) {
                val event = AuthEvent()
                event.result = result
                EventBus.getDefault().post(event)
            }

            override fun record(actionList: String?) {
                recordVideo(actionList)
            }

        }))
        mWebView?.registerHandler("record", RecordBridgeHandler(this))
        mWebView?.registerHandler("close", CloseBridgeHandler(this))
        // BaseWebViewClient takes a BridgeWebView, so the same view is passed again with that
        // type.
        mWebView?.webViewClient = MyWebViewClient(this, mWebView as BridgeWebView)
        mWebView?.webChromeClient = H5FaceWebChromeClient(this)
    }

    override fun setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_h5
    }


    /**
     * The back arrow steps back through web history and finishes only when there is none left;
     * close always finishes at once.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.back) {
            if (mWebView!!.canGoBack()) {
                mWebView?.goBack()
            } else {
                finish()
            }
        } else if (v?.id == R.id.close) {
            finish()
        }
    }

    /**
     * The hardware back key follows the same history rule as the arrow and is consumed by
     * returning true; other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Finishes without checking web history.
     */
    override fun onBackPressed() {
        finish()
    }

    override
    /**
     * WebViewHelper gets the first chance at every result and stops further handling when it
     * returns true. Request code 18 matches recordVideo, and its "fileName" extra is the path of
     * the recorded video.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (WebViewHelper.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return
        }

        if (requestCode == 18 && resultCode == Activity.RESULT_OK && data != null) {
            val videoFile = data.getStringExtra("fileName")
            uploadFile(videoFile!!)

        }
    }

    /**
     * All permission results are forwarded to WebViewHelper, whatever the request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        WebViewHelper.getInstance().onPermissionResult(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregister in onDestroy, so closeActivity receives
        // CloseEvent posts only while the activity exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come first, because processExtraData reads the intent property. The new
        // URL is loaded without running verification again.
        setIntent(intent)
        processExtraData()
    }

    /**
     * Any CloseEvent posted on the default EventBus finishes this activity.
     */
    @Subscribe
    fun closeActivity(event: CloseEvent) {
        finish()
    }



    /**
     * actionList is passed through unchanged. Request code 18 must match the check in
     * onActivityResult for the video to be uploaded.
     */
    fun recordVideo(actionList: String?) {
        val intent = Intent(this@H5Activity, PreviewActivity::class.java)
        intent.putExtra("actionList", actionList)
        startActivityForResult(intent, 18)
    }

    /**
     * The whole file is read into memory and Base64-encoded, which grows it by about 4/3; for
     * example, a 3 MB video becomes a string of about 4 MB. The page receives
     * {"file":"data:video/mp4;base64,..."} through the getRecordFile handler, and the empty
     * callback ignores its reply.
     */
    fun uploadFile(videoFile: String) {
        val videoByte = FileUtils.convertByteArray(File(videoFile))
        val videoCode = ENCODE_TITLE + Base64Utils.encode(videoByte)
        val jsonObject = JSONObject()
        jsonObject.put("file", videoCode)
        mWebView?.callHandler(H5_FUNC, jsonObject.toString()) { }
    }

    /**
     * Static nested class; it sets the title through the companion's mTitle, so the title shown is
     * the last page title reported to any instance.
     */
    class H5FaceWebChromeClient(val activity: Activity) : WebChromeClient(){

        override fun onReceivedTitle(view: WebView, title: String) {
            mTitle?.text = title
        }

        override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }


        @TargetApi(Build.VERSION_CODES.FROYO)
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String, result: JsPromptResult): Boolean {
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        /**
         * Returning true tells the web view that the chooser is handled; WebViewHelper then owns
         * filePathCallback and must complete it.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            WebViewHelper.getInstance().onShowFileChooser(webView, filePathCallback, activity, fileChooserParams)
            return true
        }

        /**
         * Both openFileChooser overloads pass the callback and accept type to WebViewHelper.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
            if (WebViewHelper.getInstance().openFileChooser(uploadMsg, acceptType, activity)) return
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
            if (WebViewHelper.getInstance().openFileChooser(uploadMsg, acceptType, activity)) return
        }
    }

    class MyWebViewClient(activity: Activity, webView: BridgeWebView) : BaseWebViewClient(activity, webView) {

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * http and https links load in the same view and return true. js and jsbridge links are
         * always consumed. Other schemes are matched against the esign prefixes and alipays. Any
         * scheme left over, or an alipays launch that throws, returns false.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val uri = Uri.parse(url)
                if (uri.scheme != "http" && uri.scheme != "https") {
                    if (uri.scheme == "js" || uri.getScheme() == "jsbridge") {
                        // Only sets the result; this path does not finish the activity.
                        if (uri.getAuthority() == "signCallback") {
                            var signResult = false
                            var intent: Intent?
                            if (url.contains("signResult")) {
                                signResult = uri.getBooleanQueryParameter("signResult", false)
                                intent = Intent()
                            } else {
                                // Without a signResult parameter, success means tsignCode equals
                                // "0"; for example, ...?tsignCode=0 gives true and ...?tsignCode=1
                                // gives false.
                                signResult = "0" == uri.getQueryParameter("tsignCode")
                            }
                            (curContext as? H5Activity)?.setResult(Activity.RESULT_OK, Intent().putExtra("signResult", signResult))
                        }

                        if (uri.getAuthority() == "tsignRealBack") {
                            var verifyCode = ""
                            if (uri.getQueryParameter("verifycode") != null) {
                                verifyCode = uri.getQueryParameter("verifycode")
                            }
                            // getBooleanQueryParameter treats a missing parameter as the default
                            // false, and treats "false" or "0" as false; any other value, such as
                            // status=1, finishes the activity.
                            if (uri.getBooleanQueryParameter("status", false)) {
                                val activity: H5Activity = curContext as? H5Activity ?: return true
                                activity.finish()
                            }
                        }
                        return true
                    } else {
                        if(url.startsWith(SCHEMA_REAL)){
                            var verifyCode = ""
                            if (uri.getQueryParameter("verifycode") != null) {
                                verifyCode = uri.getQueryParameter("verifycode")
                            }
                            if (uri.getBooleanQueryParameter("status", false)) {
                                val activity: H5Activity = curContext as? H5Activity ?: return true
                                activity.finish()
                            }
                            return true
                        }else if(url.startsWith(SCHEMA_SIGN)){
                            var signResult = false
                            if (url.contains("signResult")) {
                                signResult = uri.getBooleanQueryParameter("signResult", false)
                            } else {
                                signResult = "0" == uri.getQueryParameter("tsignCode")
                            }
                            val activity: H5Activity? = curContext as? H5Activity
                            activity?.setResult(Activity.RESULT_OK, Intent().putExtra("signResult", signResult))
                            activity?.finish()
                            return true
                        }
                        // If AliPay is installed, the link opens in it. Otherwise a dialog is
                        // shown, sized to 80% of the display width; for example, a 1080 px wide
                        // screen gives 864.
                        if (uri.getScheme() == "alipays") {
                            val activity: H5Activity? = curContext as? H5Activity
                            var install: Boolean? = null
                            if (activity != null) {
                                install = activity.isAliPayInstalled(curContext!!)
                            }
                            if (!install!!) {
                                val dialog = CustomDialog.Builder(curContext)
                                    .setMessage("使用此功能，请确保安装支付宝")
                                    .setTitle("提示")
                                    .setMessageCenter(true)
                                    .setPositiveButton("确定", AlipayDialogClickListener).create()
                                dialog.setCanceledOnTouchOutside(false)
                                val wm = mActivity.windowManager

                                val d = wm.defaultDisplay // 获取屏幕宽、高用
                                val params = dialog.window!!.attributes
                                params.width = (d.width * 0.8).toInt()
                                dialog.window!!.attributes = params
                                dialog.show()
                            } else {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    if (curContext != null) {
                                        curContext!!.startActivity(intent)
                                        return true
                                    }
                                    return true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                } else {
                    view.loadUrl(url)
                    return true
                }
            return false
        }

        override fun onLoadResource(view: WebView, url: String) {
            super.onLoadResource(view, url)
        }

        /**
         * Any certificate error cancels the load instead of proceeding.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)

        }
    }


    /**
     * Reports whether any installed activity can handle an ACTION_VIEW intent for an alipays URI.
     */
    fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val it = Intent(Intent.ACTION_VIEW, uri)
        val componentName =
            it.resolveActivity(context.packageManager)
        return componentName != null
    }


    interface onResultListener {

        fun result(result: String)
    }

    /**
     * State shared by the activity and its static nested clients; each new instance overwrites
     * mWebView and curContext.
     */
    companion object {

        val URL = "url"

        private var mTitle: TextView? = null

        var mWebView: X5WebView? = null
        /**
         * Data-URI header that uploadFile puts before the Base64 video.
         */
        val ENCODE_TITLE = "data:video/mp4;base64,"
        val H5_FUNC = "getRecordFile"

        var curContext: Context? = null
        /**
         * SCHEMA_SIGN and SCHEMA_REAL are matched as URL prefixes, so query parameters may follow
         * them.
         */
        val SCHEMA_SIGN = "esign://demo/signBack"
        val SCHEMA_REAL = "esign://demo/realBack"



        @JvmStatic
        fun startActivity(context: Activity, url: String){
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra(URL, url)
            context.startActivityForResult(intent, EsignSdk.REQUEST_CODE_H5)
        }
    }

}
