package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The persistent config store: the remote config values (written through ConfigStore), the time
 * of the last config fetch, the log upload record and the cached open id.
 */
public class ConfigManager {

    private static final String PREFS = "union_sdk_config";
    private static final String KEY_LAST_UPDATE = "_lastUpdateTime";
    private static final String KEY_UPLOAD_RECORD = "_logUploadRecord";
    private static final String KEY_CACHED_OPENID = "_cachedOpenId";

    /**
     * Volatile so double-checked locking sees a fully built instance. Only the first caller's
     * context is used.
     */
    private static volatile ConfigManager instance;

    private final SharedPreferences prefs;
    /**
     * The open batch of saveValue writes; null outside a transaction.
     */
    private SharedPreferences.Editor transaction;

    private ConfigManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Values saved until endTransaction are written together.
     */
    public synchronized void beginTransaction() {
        // A second begin reuses the open editor. There is no nesting count, so the first
        // endTransaction commits everything.
        if (transaction == null) {
            transaction = prefs.edit();
        }
    }

    public synchronized void endTransaction() {
        if (transaction != null) {
            // commit writes all batched values at once, synchronously, on the calling thread.
            transaction.commit();
            transaction = null;
        }
    }

    public synchronized void saveValue(String key, String value) {
        if (transaction != null) {
            transaction.putString(key, value);
        } else {
            // Outside a transaction, each value is applied on its own.
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Values batched in an open transaction are not visible here until endTransaction.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long getLastUpdateTime() {
        // 0 when no config fetch was recorded.
        return prefs.getLong(KEY_LAST_UPDATE, 0L);
    }

    public void setLastUpdateTime(long time) {
        prefs.edit().putLong(KEY_LAST_UPDATE, time).apply();
    }

    public String getUploadRecord() {
        return prefs.getString(KEY_UPLOAD_RECORD, "");
    }

    public void saveUploadRecord(String record) {
        prefs.edit().putString(KEY_UPLOAD_RECORD, record).apply();
    }

    /**
     * The open id of the last login that LoginInfoSaver kept.
     */
    public String getCachedOpenId() {
        return prefs.getString(KEY_CACHED_OPENID, "");
    }

    /**
     * The remote config switch "privacyListen" names the packages (comma separated) whose SDK
     * init waits for the privacy agreement; without it, defaultValue.
     */
    public boolean isPrivacyListenEnabled(String packageName, boolean defaultValue) {
        return isPackageListed("privacyListen", packageName, defaultValue);
    }

    /**
     * The remote config switch "reportActivate" names the packages (comma separated) whose login
     * reports the activation; without it, defaultValue.
     */
    public boolean isReportActivate(String packageName, boolean defaultValue) {
        return isPackageListed("reportActivate", packageName, defaultValue);
    }

    /**
     * A stored list that lacks the package gives false, not defaultValue. Entries are trimmed:
     * "a.b, c.d" lists "c.d".
     */
    private boolean isPackageListed(String key, String packageName, boolean defaultValue) {
        String packages = prefs.getString(key, null);
        if (packages == null) {
            return defaultValue;
        }
        for (String pkg : packages.split(",")) {
            if (pkg.trim().equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
