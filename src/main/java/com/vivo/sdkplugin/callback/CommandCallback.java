package com.vivo.sdkplugin.callback;

/**
 * Result code of a command sent through UnionManager.setCommandCallback.
 */
public interface CommandCallback {

    /**
     * The service app's result code for the command sent.
     */
    void onResult(int resultCode);
}
