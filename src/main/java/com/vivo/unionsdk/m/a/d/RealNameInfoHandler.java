/*
 * Passes a real-name query to the client's callback API and turns either answer into a String map
 * for the SdkCall's callback.
 */
package com.vivo.unionsdk.m.a.d;

import android.app.Activity;

import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the client for the real-name info and answers with "success", and on success "isRealName"
 * and "age", the keys SdkCallAdapter reads.
 */
public class RealNameInfoHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        // The call's context is cast to Activity, so it must be one. The call's callback is used
        // without a null check, so the call must carry one.
        client.getRealNameInfo((Activity) call.getContext(), new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                Map<String, String> result = new HashMap<>();
                result.put("success", "true");
                result.put("isRealName", String.valueOf(isRealName));
                // Both values go out as text; for example, true and 18 become "true" and "18".
                result.put("age", String.valueOf(age));
                call.getCallback().onSdkResult(result);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                Map<String, String> result = new HashMap<>();
                result.put("success", "false");
                call.getCallback().onSdkResult(result);
            }
        });
    }
}
