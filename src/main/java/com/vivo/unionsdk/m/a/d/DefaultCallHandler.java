package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;

/**
 * Calls with no handler of their own: logged, and answered with an empty result when the caller
 * waits for one.
 */
public class DefaultCallHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, SdkCall call) {
        LOG.e("DefaultCallHandler", "handleCall: unsupported call " + call.getCall());
        // The empty map lets a waiting caller finish. A call without a callback is only logged.
        if (call.getCallback() != null) {
            call.getCallback().onSdkResult(new HashMap<String, String>());
        }
    }
}
