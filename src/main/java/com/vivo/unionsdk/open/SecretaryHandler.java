/*
 * Receives changes to the secretary message count, and its enable flag with push status.
 */
package com.vivo.unionsdk.open;

public interface SecretaryHandler {

    void onMessageCountChanged(int msgCount);

    void onSecretaryEnable(boolean enable, int pushStatus);
}
