package com.vivo.unionsdk.open;

/**
 * Handed through init with the config; the game passes it in, no call is made on it here.
 */
public interface InitCallback {
}
