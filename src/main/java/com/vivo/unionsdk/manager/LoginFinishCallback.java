package com.vivo.unionsdk.manager;

/**
 * Called once LoginInfoSaver has loaded the saved login.
 */
public interface LoginFinishCallback {
    /**
     * Called on the thread that called loadLoginInfo, before that call returns.
     */
    void onFinish();
}
