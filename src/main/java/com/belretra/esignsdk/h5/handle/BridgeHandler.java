/*
 * Handler contract: gets a data string and a CallBackFunction through which it can reply.
 */
package com.belretra.esignsdk.h5.handle;

import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
