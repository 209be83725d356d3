package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.stat.StatReporter;

import java.util.HashMap;

/**
 * Stability events of the plugin upgrade, sent as stats.
 */
public class StabilityReporter {

    public static void reportDownloadStart(Context context, String version) {
        HashMap<String, String> params = new HashMap<>();
        // The key names the event, and the version is sent as given, null included.
        params.put("key", "plugin_download_start");
        params.put("version", version);
        StatReporter.report(params, context);
    }

    /**
     * result 0 is installed, 1 failed; errorCode says where it failed (0 when installed).
     */
    public static void reportInstallResult(Context context, int result, int errorCode, String version) {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", "plugin_install");
        // Numbers are sent as decimal strings. For example, result 1 with errorCode 3 gives "1"
        // and "3".
        params.put("result", String.valueOf(result));
        params.put("errorCode", String.valueOf(errorCode));
        params.put("version", version);
        StatReporter.report(params, context);
    }
}
