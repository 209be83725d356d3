package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.os.Bundle;

/**
 * A result sent back by the vendor's service app. success is false when the service could not
 * carry out the command.
 */
public abstract class Callback {

    private final int callbackId;
    private Bundle params = new Bundle();

    public Callback(int callbackId) {
        this.callbackId = callbackId;
    }

    protected String getParam(String key) {
        return params.getString(key);
    }

    void exec(Context context, Bundle data) {
        // Replaced by each result's bundle, so getParam reads the result being run.
        params = data;
        // A result without "success" counts as a success.
        doExec(context, data.getBoolean("success", true));
    }

    protected abstract void doExec(Context context, boolean success);
}
