// Stand-in: the ad service SDK's report bridge that the plugin layer hands its events to.
package com.vivo.mobilead.bridge;

import java.util.Map;

public interface PluginInterface {
    void reportPlugin(String eventName, Map<String, String> params);

    void reportPlugin(Map<String, String> params);
}
