package com.galbetec;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.adloadsdk.manager.base.UpdateChecker;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

/**
 * 插件更新检查器. Keeps the time of the next update check that the update server asks for,
 * and reports each plugin download.
 */
public class PluginUpdateChecker extends UpdateChecker {
    /**
     * This preferences file is used only for the check time, so it stays apart from other app
     * settings.
     */
    private static final String SP_NAME = "galbetec_plugin_update";
    private static final String KEY_CHECK_TIME = "checkTime";
    private final SharedPreferences preferences;

    public PluginUpdateChecker(Application application) {
        preferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Time (ms) after which the next update check is due; 0 before any server answer.
     */
    public long getCheckTime() {
        return preferences.getLong(KEY_CHECK_TIME, 0);
    }

    @Override
    protected void onChecked(PluginEntity pluginEntity) {
        // apply() changes the in-memory value at once and writes to disk in the background, so
        // getCheckTime sees the new time right away.
        preferences.edit().putLong(KEY_CHECK_TIME, pluginEntity.getNextRequestTime()).apply();
    }

    @Override
    public void onDownloadResult(PluginEntity pluginEntity, boolean success, String reason) {
        // String.valueOf turns a null field into "null". The result is 1 for success and 0
        // otherwise.
        PluginReporter.getInstance().reportPluginDownload(String.valueOf(pluginEntity.pluginSv), String.valueOf(pluginEntity.pluginName),
                String.valueOf(pluginEntity.pluginApiVersion), success ? 1 : 0, reason, pluginEntity.pushId, false);
    }
}
