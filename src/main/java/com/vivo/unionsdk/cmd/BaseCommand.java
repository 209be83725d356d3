/*
 * Subclasses fix the command id in their constructor and add string params, which toBundle
 * flattens into the Bundle that goes to the service app.
 */
package com.vivo.unionsdk.cmd;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A command to the vendor's service app: an id and string params. Results come back as a
 * Callback.
 */
public class BaseCommand {

    private final int commandId;
    private final Map<String, String> params = new HashMap<>();

    public BaseCommand(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return commandId;
    }

    protected void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * A null map is ignored; keys already present are overwritten by the map's values.
     */
    protected void addParams(Map<String, String> map) {
        if (map != null) {
            params.putAll(map);
        }
    }

    Bundle toBundle(String pkgName) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        // Written after the params, so it replaces any param also named pkgName.
        bundle.putString("pkgName", pkgName);
        return bundle;
    }
}
