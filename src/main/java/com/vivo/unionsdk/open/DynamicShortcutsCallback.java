/*
 * Receives a dynamic-shortcuts status as one int value.
 */
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {

    void onDynamicShortcutsStatus(int status);
}
