package com.vivo.sdkplugin.interceptor;

/**
 * One step of the authentication check.
 */
public interface Interceptor {

    /**
     * Calling chain.proceed lets the request pass; returning without it stops.
     */
    void intercept(Chain chain);
}
