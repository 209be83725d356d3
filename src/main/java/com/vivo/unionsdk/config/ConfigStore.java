/*
 * Caches string configuration in a per-instance map in front of ConfigManager's persistent store:
 * put writes through only on a changed value, saveAll runs its puts inside one ConfigManager
 * transaction, and get reads the map before falling back to ConfigManager.
 */
package com.vivo.unionsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {

    private Context context;

    private Map<String, String> cache;

    public ConfigStore(Context context) {
        cache = new HashMap<>();
        this.context = context;
    }

    public void saveAll(Map<String, String> configs) {
        if (configs != null) {
            ConfigManager.getInstance(context).beginTransaction();
            for (Map.Entry<String, String> entry : configs.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
            ConfigManager.getInstance(context).endTransaction();
        }
    }

    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            // The map starts empty for each instance, so the first put of a key always reaches
            // ConfigManager, even when the stored value is already equal.
            String oldValue = cache.get(key);
            if (!TextUtils.equals(value, oldValue)) {
                cache.put(key, value);
                ConfigManager.getInstance(context).saveValue(key, value);
            }
        }
    }

    public String get(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = cache.get(key);
        // An empty cached value counts as a miss, and values read from ConfigManager are not put
        // into the map, so each such get reads storage again.
        if (TextUtils.isEmpty(value)) {
            value = ConfigManager.getInstance(context).getString(key, defaultValue);
        }
        return value;
    }
}
