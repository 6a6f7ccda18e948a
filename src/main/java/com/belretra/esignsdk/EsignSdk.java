/*
 * Runs an Android app's license check. init stores the key and secret. startVerification decrypts
 * the secret with the key into app data and compares it with the key and the running package. It
 * then checks a cached license file or sends a signed check request to the server. Results reach
 * the caller through the SignCallback in callback, via notifySuccess and notifyFailure. H5Activity
 * is started for a result and closed by posting a CloseEvent on the default EventBus.
 */
package com.belretra.esignsdk;

import sdk.internal.common.util.AES;
import sdk.internal.common.util.DeviceUtil;
import sdk.internal.common.util.DigestUtil;
import sdk.internal.common.util.FileUtil;
import sdk.internal.common.util.SignUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belretra.base.net.RetrofitManager;
import com.belretra.base.net.request.CheckRequest;
import com.belretra.esignsdk.data.CheckResult;
import com.belretra.esignsdk.data.CloseEvent;
import com.belretra.esignsdk.data.LocalData;
import com.belretra.esignsdk.h5.H5Activity;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * A lazily created singleton whose every verification step reads appKey, appSecret and localData
 * from the same instance, so init must run before startVerification.
 */
public class EsignSdk {
    public static EsignSdk instance;

    //SDK存储目录
    public static String sdkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esignsdk/";

    //本地缓存的license文件
    public static String licenseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/esignsdk/pituLicense";

    //H5界面跳转请求码
    public static int REQUEST_CODE_H5 = 0x11;

    /**
     * Serves as the AES key for every decrypt and as the suffix of the license cache file name;
     * null until init.
     */
    public String appKey = null;

    public String appSecret = null;

    //应用信息
    public LocalData localData;

    /**
     * Checks for null both before and after taking the class lock, so only early calls pay for
     * synchronization and two threads cannot both create an instance.
     */
    public static EsignSdk getInstance() {
        if (instance == null) {
            synchronized (EsignSdk.class) {
                if (instance == null) {
                    instance = new EsignSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     * @param appKey 应用key
     * @param appSecret 应用secret
     */
    public void init(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * 启动H5页面
     */
    public void startH5Activity(Activity activity, final String url) {
        Intent intent = new Intent();
        intent.setClass(activity, H5Activity.class);
        intent.putExtra("url", url);
        // The H5 page's result returns to the activity's onActivityResult with REQUEST_CODE_H5 as
        // the request code.
        activity.startActivityForResult(intent, REQUEST_CODE_H5);
    }

    /**
     * 关闭结果页面事件
     */
    public void finishH5Activity() {
		//通知H5界面关闭
		EventBus.getDefault().post(new CloseEvent());
    }

    /**
     * 验证回调
     */
    public interface SignCallback{
        //Sdk认证失败
        void onFail();

        //Sdk认证成功
        void onSuccess();
    }

    /**
     * Replaced on each startVerification call; replies that arrive later are reported to whichever
     * callback was set last.
     */
    public SignCallback callback = null;

    /**
     * 开始认证
     */
    public void startVerification(final Context context, final SignCallback signCallback) {
        callback = signCallback;

        if (appKey == null || appSecret == null) {
            notifyFailure();
        }

        callback = signCallback;

        //检测是否存在sdk目录
        File sdkDirectory = new File(sdkDir);
        if (!sdkDirectory.exists()) {
            // Creates the storage directory with its parents so that a later license write has
            // somewhere to go.
            sdkDirectory.mkdirs();
        }

        //默认目录下的license缓存文件
        final File licenseFile = new File(licenseFilePath + appKey);

        //解密应用信息
        String result = null;
        try {
            // The secret holds the app data encrypted with the key; if decrypting throws, failure
            // is reported and result stays null.
            result  = AES.getInstance().decrypt(appKey, appSecret);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure();
        }
        if (result != null) {
            Gson gson = new Gson();
            localData = gson.fromJson(result, LocalData.class);

            // Both the parsed object and its app date must exist before their fields are compared.
            if (localData == null || localData.getAppDate() == null) {
                notifyFailure();
                return;
            }
            // The decrypted data must name this key as its feature and the running package as its
            // bundle id.
            if (!appKey.equals(localData.getAppDate().getFeature()) || !localData.getAppDate().getBundleId().equals(context.getPackageName())) {
                notifyFailure();
                return;
            }
        }

        // A cached license skips the network: its text is decrypted and checked by
        // verifyServerResponse.
        if (licenseFile.exists()) {
            String verifyStr = readFileText(licenseFile.getAbsolutePath());
            try {
                verifyServerResponse(context, verifyStr, false);
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure();
            }
        } else {
            // Without a cache, a request is sent only when app data was decoded.
            if (localData != null) {
                requestVerification(context, true);
            }
        }
    }

    /**
     * Decrypts a stored or received reply with appKey and parses it as a CheckResult. Status 1
     * reports success at once. Otherwise, if the current time in milliseconds is before
     * expiredTime, a fresh server request is sent.
     */
    public void verifyServerResponse(Context context, String result, boolean isExistedVerification) throws Exception {
        Gson gson = new Gson();
        String decryptResult = AES.getInstance().decrypt(appKey, result);
        CheckResult checkResult = gson.fromJson(decryptResult, CheckResult.class);
        if (checkResult == null) {
            notifyFailure();
        }
        long nowTime = System.currentTimeMillis();
        if (checkResult.getStatus() == 1) {
            notifySuccess();
            return;
        }

        if (nowTime < checkResult.getExpiredTime()) {
            //未过期，重新请求验证
            requestVerification(context, true);
        } else {
            notifyFailure();
        }
        notifyFailure();
    }

    public final void requestVerification(final Context context, final boolean isAgain) {
        //组装请求数据
        String licensedata = localData.getPituLicense();

        String bundleId = localData.getAppDate().getBundleId();

        String platform = localData.getAppDate().getPlatform();

        String deviceId = DeviceUtil.getDeviceId(context);

        long nowTime = System.currentTimeMillis();

        // The digest input is the license, bundle id, platform, time and device id joined with no
        // separators, e.g. L, B, P, 5, D gives LBP5D; the digest is then encoded.
        String sign = SignUtil.encode(DigestUtil.digest((licensedata + bundleId + platform + nowTime + deviceId).getBytes()));

        // The same nowTime used in the sign is sent, as a string, with the request.
        final CheckRequest checkRequest = new CheckRequest(licensedata, bundleId, platform, "" + nowTime, deviceId, sign);

        //解析URL
        String url = localData.getAppDate().getUrl();
        if (url == null) {
            notifyFailure();
            return;
        }
        URL serverUrl = null;
        try {
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (serverUrl == null) {
            notifyFailure();
            return;
        }
        String host    = serverUrl.getHost();
        String scheme  = serverUrl.getProtocol();
        String baseUrl = scheme + "://" + host;

        // The manager is initialized with this base URL on every request before getService is
        // used.
        RetrofitManager.INSTANCE.init(context, baseUrl);

        // The call runs on the io scheduler, and both consumers run on the main thread, so the
        // callbacks fire there.
        RetrofitManager.INSTANCE.getService().check(localData.getAppDate().getUrl(), checkRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        String response   = AES.getInstance().decrypt(appKey, result);
                        CheckResult checkResult = new Gson().fromJson(response, CheckResult.class);
                        if (checkResult == null || checkResult.getStatus() != 1) {
                            notifyFailure();
                        } else {
                            // The encrypted reply is cached rather than the decrypted one, because
                            // a later verifyServerResponse decrypts what it reads back.
                            String licenseStr = result;
                            FileUtil.writeFile(licenseFilePath + appKey, licenseStr);
                            notifySuccess();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network, decrypt or parse errors all end here as a failure.
                        throwable.printStackTrace();
                        notifyFailure();
                    }
                });
    }

    //读取文本文件内容
    public String readFileText(String filePath) {
        // Reads line by line and appends a newline after each line, so a one-line file x returns x
        // followed by a newline. A directory gives an empty string; a read error gives whatever
        // was read before it.
        String readString = "";
        File ReadFile = new File(filePath);
        if (!ReadFile.isDirectory()) {
            try {
                InputStream instream = new FileInputStream(ReadFile);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line = "";
                //分行读取
                while ((line = buffreader.readLine()) != null) {
                    readString += line + "\n";
                }
                instream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return readString;
    }

    /**
     * Both notify methods call the callback on the calling thread and do nothing when no callback
     * is set.
     */
    public void notifyFailure() {
        if (callback != null) {
            callback.onFail();
        }
    }

    public void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }


}
