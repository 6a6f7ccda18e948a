/*
 * Routes a page request by passing the JSON message's path and params strings, with the stored
 * Context, to the router method of a class loaded by name. That class is instantiated fresh for
 * each message. Checked parse and reflection errors are printed and swallowed.
 */
package com.belretra.esignsdk.h5.handle;

import android.content.Context;

import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterBridgeHandler implements BridgeHandler {

    public Context mContext;

    public RouterBridgeHandler(Context context) {
        mContext = context;
    }


    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing path gives an empty string, so {"params":"a"} calls router with path ""
            // and params "a".
            String path = jsonObject.optString("path");
            String params = jsonObject.optString("params");
            // The implementation class is looked up by name at runtime
            Class<?> classType = Class.forName("com.belretra.esignsdk.h5.jsbridge.JsBridgeInterfaceImp");
            Method router = classType.getDeclaredMethod("router", Context.class, String.class, String.class);
            // getDeclaredMethod also finds non-public methods, but invoking one without
            // setAccessible throws IllegalAccessException, which is caught below.
            Object o = classType.newInstance();
            router.invoke(o,mContext,path,params);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
