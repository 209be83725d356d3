package com.vivo.unionsdk.open;

public class VivoConstants {

    /**
     * Pages of the vendor's service app that the game can open.
     */
    public enum JumpType {
        FORUM,
        SECRETARY
    }
}
