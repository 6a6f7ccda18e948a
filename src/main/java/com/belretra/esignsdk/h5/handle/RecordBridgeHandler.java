/*
 * Parses a JSON message from the web page and hands its action and params strings, with the
 * hosting Activity, to the getRecordFile method of a class loaded by name. A fresh instance is
 * made for each message. Checked parse and reflection errors are printed and swallowed.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;
import android.content.Context;

import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordBridgeHandler implements BridgeHandler {

    public Activity mContext;
    public OnNotification mNotification;

    public RecordBridgeHandler(Activity mContext) {
        this.mContext = mContext;
    }

    public RecordBridgeHandler(Activity mContext, OnNotification notification) {
        this.mContext = mContext;
        this.mNotification = notification;
    }


    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String action = jsonObject.optString("action");
            // Absent keys yield empty strings, not null.
            String params = jsonObject.optString("params");

            // The implementation class is looked up by name at runtime
            Class<?> classType = Class.forName("com.belretra.esignsdk.h5.jsbridge.JsBridgeInterfaceImp");
            Method method = classType.getDeclaredMethod("getRecordFile", Context.class, String.class, String.class);
            Object o = classType.newInstance();
            // Any exception thrown inside getRecordFile arrives wrapped in
            // InvocationTargetException and is only printed below.
            method.invoke(o, mContext, action, params);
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

    /**
     * The two-argument constructor stores this listener, but handler never calls it.
     */
    public interface OnNotification {
        void backToFinish();
    }
}
