/*
 * Forwards a set-dynamic-shortcuts request to UnionManager when the client is an SdkClient, and
 * returns the outcome as a one-entry map keyed "status". Any other client gets status -3 at once.
 */
package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

public class DynamicShortcutsHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, final SdkCall call) {
        // Built before the branch but used only on the SdkClient path; each status is turned into
        // its decimal string, so 1 becomes {"status":"1"}.
        DynamicShortcutsCallback dynamicShortCallback = new DynamicShortcutsCallback() {
            @Override
            public void onDynamicShortcutsStatus(int status) {
                Map<String, String> result = new HashMap<>();
                result.put("status", String.valueOf(status));

                call.getCallback().onSdkResult(result);
            }
        };

        if (client instanceof SdkClient) {
            String visibility = call.getCallParams().get("visibility");
            // Passes true to stringToBoolean along with the raw visibility parameter, which
            // Map.get returns as null when the key is absent.
            boolean visible = Helpers.stringToBoolean(visibility, true);
            UnionManager.getInstance().setDynamicShortcuts(call.getContext(), visible, dynamicShortCallback);
            LOG.d("DynamicShortcutsCallHandler", "setDynamicShortcuts visibility " + visible);
        } else {
            // Other clients get status -3 at once, and UnionManager is never called.
            Map<String, String> result = new HashMap<>();
            result.put("status", String.valueOf(-3));

            call.getCallback().onSdkResult(result);
        }
    }
}
