/*
 * Receives a JSON message from the web page and passes its action and params strings, with the
 * hosting Activity as Context, to a notification method of a class loaded by name. It then
 * forwards three known actions to an optional listener. Checked parse and reflection errors are
 * printed and swallowed, and when one occurs the listener is skipped.
 */
package com.belretra.esignsdk.h5.handle;

import android.app.Activity;
import android.content.Context;

import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBridgeHandler implements BridgeHandler {

    public Activity mContext;
    public OnNotification mNotification;

    public NotificationBridgeHandler(Activity context){
        mContext = context;
    }
    public NotificationBridgeHandler(Activity context,OnNotification notification){
        mContext = context;
        mNotification = notification;
    }


    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            // Missing keys give empty strings from optString, so {"action":"record"} calls
            // notification with action "record" and params "".
            JSONObject jsonObject = new JSONObject(data);
            String action = jsonObject.optString("action");
            String params = jsonObject.optString("params");
            // The implementation class is looked up by name at runtime
            Class<?> classType = Class.forName("com.belretra.esignsdk.h5.jsbridge.JsBridgeInterfaceImp");
            Method getNotification = classType.getDeclaredMethod("notification",Context.class,String.class,String.class);
            // A new instance is made for every message, and newInstance needs an accessible
            // no-argument constructor.
            Object o = classType.newInstance();
            getNotification.invoke(o,mContext,action,params);
            // Listener calls run only after the reflective call returns normally; if it throws,
            // none of them run. For {"action":"record","params":"x"}, notification gets
            // ("record","x") and then the listener gets record("x").
            if ("record".equals(action) && mNotification != null){
                if(params!=null){
                    mNotification.record(params);
                }
            }
            if ("businessRes".equals(action) && mNotification != null){
                if(params!=null){
                    mNotification.businessResult(params);
                }
            }
            // backToFinish carries no params, so it is forwarded without the params check.
            if ("backToFinish".equals(action) && mNotification != null){
                mNotification.backToFinish();
            }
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
     * These callbacks are optional: with the one-argument constructor no listener is set, and only
     * the reflective call happens.
     */
    public interface OnNotification{
        void record(String recordData);
        void businessResult(String result);
        void backToFinish();
    }
}
