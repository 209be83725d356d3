package com.vivo.unionsdk.net;

/**
 * The frozen-state answer for an account: 1 when it is frozen, 0 otherwise.
 */
public class FrozenStateResponse {

    /**
     * Stays 0 (not frozen) until setFrozen is called.
     */
    private int frozen;

    public int getFrozen() {
        return frozen;
    }

    public void setFrozen(int frozen) {
        this.frozen = frozen;
    }
}
