package com.vivo.sdkplugin.interceptor;

/**
 * A run of interceptors; each one that lets the request through calls proceed for the next.
 */
public interface Chain {

    /**
     * Runs the next interceptor; skipping it stops the check.
     */
    void proceed();
}
