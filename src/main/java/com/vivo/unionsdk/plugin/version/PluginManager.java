/*
 * Keeps the installed plugin's record as one JSON string in the private "union_sdk_plugin"
 * SharedPreferences. It also checks version names against the remote revokedVersions list. It is a
 * lazily created singleton tied to the application context. setInstalledInfo writes the six
 * InstalledPluginInfo fields, and getInstalledInfo reads them back, returning null when there is
 * no record or the record cannot be read.
 */
package com.vivo.unionsdk.plugin.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.unionsdk.ConfigManager;

import org.json.JSONObject;

/**
 * Keeps the record of the installed plugin and tells which plugin versions the server revoked.
 */
public class PluginManager {

    private static final String PREFS = "union_sdk_plugin";
    private static final String KEY_INSTALLED = "installed";

    private static volatile PluginManager instance;

    private final Context context;
    private final SharedPreferences prefs;

    private PluginManager(Context context) {
        // Keeps only the application context, so the singleton holds no activity; the first
        // caller's context is the one used.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static PluginManager getInstance(Context context) {
        // Double-checked locking on a volatile field, so only one instance is ever created across
        // threads.
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The installed plugin, or null when none is.
     */
    public InstalledPluginInfo getInstalledInfo() {
        String text = prefs.getString(KEY_INSTALLED, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            InstalledPluginInfo info = new InstalledPluginInfo();
            // version uses getInt, so a record without it throws and is reported as null. The
            // other fields use opt methods and fall back to "" or 0.
            info.version = json.getInt("version");
            info.versionName = json.optString("versionName");
            info.apiVersion = json.optInt("apiVersion");
            info.filePath = json.optString("filePath");
            info.sha256 = json.optString("sha256");
            info.state = json.optInt("state");
            return info;
        } catch (Exception e) {
            // Unreadable JSON is treated the same as having no plugin installed.
            return null;
        }
    }

    public void setInstalledInfo(InstalledPluginInfo info) {
        if (info == null) {
            // commit writes synchronously, so a getInstalledInfo call that follows already sees
            // the removal.
            prefs.edit().remove(KEY_INSTALLED).commit();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("version", info.version);
            json.put("versionName", info.versionName);
            json.put("apiVersion", info.apiVersion);
            json.put("filePath", info.filePath);
            json.put("sha256", info.sha256);
            json.put("state", info.state);
            // A null versionName, filePath or sha256 is left out of the JSON by put, so it reads
            // back as "".
            prefs.edit().putString(KEY_INSTALLED, json.toString()).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * The remote config "revokedVersions" lists (comma separated) the version names that must not
     * be installed.
     */
    public boolean isVersionRevoked(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }
        // The default "" splits into one empty name, which can never match the non-empty
        // versionName checked above.
        String revoked = ConfigManager.getInstance(context).getString("revokedVersions", "");
        for (String name : revoked.split(",")) {
            // Names are trimmed, so the list "1.2, 1.3" revokes "1.3" despite the space.
            if (name.trim().equals(versionName)) {
                return true;
            }
        }
        return false;
    }
}
