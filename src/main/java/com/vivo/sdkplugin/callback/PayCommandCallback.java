package com.vivo.sdkplugin.callback;

import com.vivo.unionsdk.open.VivoPayInfo;

/**
 * Receives the order that the service app hands back for a pay command.
 */
public interface PayCommandCallback {

    /**
     * The order exactly as the service app returned it.
     */
    void onPayInfo(VivoPayInfo payInfo);
}
