package com.vivo.unionsdk.startup;

import com.vivo.unionsdk.utils.LOG;

/**
 * First step of SDK init: notes the SDK version once per process.
 */
public class SdkBootstrap {

    /**
     * Guarded by the class lock in start, so two threads log only once.
     */
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Matches the version code 4920 sent with stat events.
        LOG.i("SdkBootstrap", "start sdk 4.9.2.0 (4920)");
    }
}
