/*
 * Asks UnionManager for the face-verification result when the client is an SdkClient; any other
 * client gets retCode 2 and time 0 at once. Both handleCall and sendResult catch every Throwable
 * and only log it, so no failure reaches the caller.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class FaceVerifyQueryHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        try {
            if (client instanceof SdkClient) {
                FaceVerifyCallback cb = new FaceVerifyCallback() {
                    @Override
                    public void onGetFaceVerifyResult(int retCode, long time) {
                        // Results are passed on as strings, so retCode 0 with time 1500 becomes
                        // {"retCode":"0","time":"1500"}.
                        sendResult(retCode, time, call);
                    }
                };
                UnionManager.getInstance().queryFaceVerifyResult(call.getContext(), cb);
            } else {
                LOG.e("QueryFaceVerifyHandler", "handleCall: non acme phone not support");
                // Other clients get the fixed reply 2 with time 0, without querying UnionManager.
                sendResult(2, 0l, call);
            }
        } catch (Throwable e) {
            LOG.d("QueryFaceVerify", "call", e);
        }
    }

    private void sendResult(int retCode, long time, SdkCall call) {
        try {
            Map<String, String> result = new HashMap<>();
            result.put("retCode", String.valueOf(retCode));
            result.put("time", String.valueOf(time));
            // Wrapped in its own catch, so an exception thrown by the caller's callback is only
            // logged.
            call.getCallback().onSdkResult(result);
        } catch (Throwable e) {
            LOG.d("QueryFaceVerify", "doCallback", e);
        }
    }
}
