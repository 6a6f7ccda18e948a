/*
 * Wraps the e-sign SDK singleton: one call initializes it with the stored key and license, another
 * opens the signing page for a given URL in an H5 activity, and testUrl hands the held AuthEvent
 * to HttpUtils.getMethods.
 */
package com.fennevik.assetclientapp.Custom.ESIGN;

import android.app.Activity;
import android.content.Context;

import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.data.AuthEvent;
import com.fennevik.assetclientapp.Custom.Util.HttpUtils;

public class EsignHelper {
    private String key = "YOUR_ESIGN_KEY";
    private String license = "YOUR_ESIGN_LICENSE";
    private AuthEvent data;
    public EsignHelper(){}
    public EsignHelper(AuthEvent data){
        this.data = data;
    }

    //初始化
    public void esignInit(Context context){
        // This acts on the process-wide SDK instance, so the key and license set here apply to
        // later startH5Activity calls made from any helper object.
        EsignSdk.getInstance().init(key,license);
    }

    //签署协议
    public void goSign(Context context, String url, Activity activity){
        EsignSdk.getInstance().startH5Activity(activity,url);
    }

    public void testUrl() throws Exception {
        HttpUtils test = new HttpUtils();
        test.getMethods(data);
    }
}
