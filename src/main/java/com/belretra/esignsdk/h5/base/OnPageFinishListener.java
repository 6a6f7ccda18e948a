/*
 * Single-method callback with no arguments or result, used to notify a listener that a page has
 * finished.
 */
package com.belretra.esignsdk.h5.base;

public interface OnPageFinishListener {
    void onPageFinish();
}
