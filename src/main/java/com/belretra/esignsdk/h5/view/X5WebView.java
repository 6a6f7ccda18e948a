/*
 * Subclass of BridgeWebView that adds only the two constructors, so it can be created in code or
 * inflated from XML with attributes.
 */
package com.belretra.esignsdk.h5.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;

public class X5WebView extends BridgeWebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
