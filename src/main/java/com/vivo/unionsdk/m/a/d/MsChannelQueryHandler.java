/*
 * Asks UnionManager for the channel result when the client is an SdkClient and passes its map
 * through unchanged. Other clients get errCode "1" with an error text, and stat key 442 is
 * reported with result -1. Every Throwable is caught and logged, so nothing is thrown to the
 * caller.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.stat.StatReporter;

import java.util.HashMap;
import java.util.Map;

public class MsChannelQueryHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        try {
            if (client instanceof SdkClient) {
                SdkCallback cb = new SdkCallback() {
                    @Override
                    public void onSdkResult(Map<String, String> params) {
                        // The map from UnionManager is passed on as is, with no added or renamed
                        // keys.
                        sendResult(params, call);
                    }
                };
                UnionManager.getInstance().queryMsChannel(call.getContext(), cb);
            } else {
                LOG.e("QueryMsChannelHandler", "handleCall: non acme phone not support");
                Map<String, String> result = new HashMap<>();
                result.put("errCode", "1");
                result.put("errInfo", "non acme phone not support");
                sendResult(result, call);

                // The stat is sent only on the unsupported path, after the caller's callback has
                // already run.
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("key",  "442");
                statMap.put("result", "-1");
                StatReporter.report(statMap,call.getContext());
            }
        } catch (Throwable e) {
            LOG.d("QueryMsChannelHandler", "call", e);
        }
    }

    private void sendResult(Map<String, String> params, SdkCall call) {
        try {
            // Its own catch stops an exception from the caller's callback from reaching
            // handleCall's logging.
            call.getCallback().onSdkResult(params);
        } catch (Throwable e) {
            LOG.d("QueryMsChannelHandler", "doCallback", e);
        }
    }
}
