package com.vivo.unionsdk.m.a.d;

import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.sdkadapter.SdkInitManager;

/**
 * setOaidEnable: keeps the game's "oaid_enable" choice in the SDK config.
 */
public class OaidEnableHandler implements CallHandler {

    @Override
    public void handleCall(ISdkClient client, SdkCall call) {
        // The value is stored as given. The call's callback is never answered, even when it has
        // one.
        SdkInitManager.getInstance().putConfig("oaid_enable", call.getCallParams().get("oaid_enable"));
    }
}
