package com.vivo.adloadsdk.datareporter;

import java.util.HashMap;

/**
 * Data reporter that the plugin loader hands its events to.
 */
public interface DataReporter {
    /**
     * Events are named by string, such as "243" for the loader's plugin state.
     */
    void report(String eventName, HashMap<String, String> map);
}
