// Stand-in: the ad service SDK's report bridge implementation; it records each report it is handed,
// in the order received, as the ad service's report endpoint would.
package com.vivo.mobilead.adinterface;

import com.vivo.mobilead.bridge.PluginInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInterfaceImpl implements PluginInterface {
    /** Reports received so far, each as its params plus the event name under "event". */
    public static final List<Map<String, String>> REPORTS = new ArrayList<>();

    @Override
    public void reportPlugin(String eventName, Map<String, String> params) {
        Map<String, String> report = new HashMap<>(params);
        report.put("event", eventName);
        synchronized (REPORTS) {
            REPORTS.add(report);
        }
    }

    @Override
    public void reportPlugin(Map<String, String> params) {
        reportPlugin(params.get("cfrom"), params);
    }
}
