package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

/**
 * Handles one named SdkCall on the client it reached and answers through the call's callback.
 */
public interface CallHandler {

    /**
     * BaseClient.doCall calls this directly, on the caller's own thread.
     */
    void handleCall(ISdkClient client, SdkCall call);
}
