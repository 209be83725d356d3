package com.vivo.unionsdk.open;

/**
 * Real-name fill result: status 1 is real-named, 2 is not.
 */
public interface FillRealNameCallback {

    void onRealNameStatus(int status);
}
