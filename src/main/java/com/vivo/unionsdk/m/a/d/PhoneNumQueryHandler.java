/*
 * Asks UnionManager for the phone-number result for the given openid when the client is an
 * SdkClient, passing its result map through unchanged. Other clients get errCode "1" with an error
 * text. Every Throwable is caught and logged.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumQueryHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        try {
            if (client instanceof SdkClient) {
                SdkCallback cb = new SdkCallback() {
                    @Override
                    public void onSdkResult(Map<String, String> params) {
                       sendResult(params, call);
                    }
                };
                // The openid parameter is passed as is; Map.get gives null if the caller left it
                // out.
                UnionManager.getInstance().queryPhoneNum(call.getContext(), call.getCallParams().get("openid"), cb);
            } else {
                LOG.e("QueryPhoneNumHandler", "handleCall: non acme phone not support");
                // Unlike MsChannelQueryHandler, no stat is reported on this unsupported path.
                Map<String, String> result = new HashMap<>();
                result.put("errCode", "1");
                result.put("errInfo", "non acme phone not support");
                sendResult(result, call);
            }
        } catch (Throwable e) {
            LOG.d("QueryPhoneNumHandler", "call", e);
        }
    }

    private void sendResult(Map<String, String> params, SdkCall call) {
        try{
            // Its own catch stops an exception from the caller's callback from leaving the
            // handler.
            call.getCallback().onSdkResult(params);
        }catch (Throwable e){
            LOG.d("QueryPhoneNumHandler", "doCallback", e);
        }
    }
}
