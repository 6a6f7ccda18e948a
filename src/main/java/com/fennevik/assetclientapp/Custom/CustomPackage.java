/*
 * Registers the app's native modules with React Native: createNativeModules builds a new
 * EsignService and GETUIService, in that order, for each React context.
 */
package com.fennevik.assetclientapp.Custom;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fennevik.assetclientapp.Custom.ESIGN.EsignService;
import com.fennevik.assetclientapp.Custom.GETUI.GETUIService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//注册原生模块
public class CustomPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new EsignService(reactContext));
        modules.add(new GETUIService(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty immutable list, so no custom native views are exposed to JavaScript.
        return Collections.emptyList();
    }
}
