/*
 * Dismisses the clicked dialog, then moves the shared H5Activity web view back one page if it has
 * history.
 */
package com.belretra.esignsdk.h5

import android.content.DialogInterface

object AlipayDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
        // A null mWebView counts as no history.
        if (H5Activity.mWebView?.canGoBack() == true) {
            H5Activity.mWebView?.goBack()
        }
    }

}
