package com.vivo.sdkplugin.interceptor;

/**
 * One step of the authentication check.
 */
public interface Interceptor2 {

    void intercept(Chain chain);
}
