package com.vivo.unionsdk.dynamic.client.internal;

/**
 * The SDK that hosts the client: its version number.
 */
public class HostEnvironment {

    private static final HostEnvironment INSTANCE = new HostEnvironment();

    /**
     * This is a fixed constant. Every caller sees the same host version.
     */
    private final int hostVersion = 4920;

    public static HostEnvironment getInstance() {
        return INSTANCE;
    }

    public int getHostVersion() {
        return hostVersion;
    }
}
