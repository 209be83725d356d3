package com.vivo.adloadsdk.datareporter;

import java.util.HashMap;

/**
 * Data reporter that the plugin loader hands its events to.
 */
public interface b {
    void a(String eventName, HashMap<String, String> map);
}
