/*
 * Reads the vaid and oaid saved in ConfigStore and packs them, with the device model and the
 * game's package and version code, into one JSON string for attribution. One shared instance per
 * process is made lazily.
 */
package com.vivo.unionsdk.stat;

import android.content.Context;

import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;

import org.json.JSONObject;

/**
 * The device ids (vaid, oaid) saved in the config store, and the attribution params built from
 * them.
 */
public class AscribeParamsProvider {

    private static volatile AscribeParamsProvider instance;

    private final Context context;

    private AscribeParamsProvider(Context context) {
        // Holding the application context keeps the singleton from pinning an Activity passed on
        // the first call.
        this.context = context.getApplicationContext();
    }

    public static AscribeParamsProvider getInstance(Context context) {
        // Double-checked locking on the volatile field; the context given on later calls is
        // ignored.
        if (instance == null) {
            synchronized (AscribeParamsProvider.class) {
                if (instance == null) {
                    instance = new AscribeParamsProvider(context);
                }
            }
        }
        return instance;
    }

    public String getVaid() {
        // A fresh ConfigStore is made for each read; an unset id gives the empty string.
        return new ConfigStore(context).get("vaid", "");
    }

    public String getOaid() {
        return new ConfigStore(context).get("oaid", "");
    }

    /**
     * JSON text with the ids, the model, the game package and its version.
     */
    public String getParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("vaid", getVaid());
            json.put("oaid", getOaid());
            json.put("model", Device.getProductName());
            json.put("pkgName", context.getPackageName());
            json.put("appVersionCode", Helpers.getAppVersionCode(context, context.getPackageName()));
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
