package com.vivo.unionsdk.open.template;

import android.content.Context;

import com.vivo.unionsdk.sdkadapter.SdkInitManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A call by name with string params; the client hands it to the handler for its name, which
 * answers through the callback.
 */
public class SdkCall {

    /**
     * The name used to pick the handler; it is fixed once the call is made.
     */
    private final String call;
    /**
     * A key added twice keeps its last value.
     */
    private final Map<String, String> callParams = new HashMap<>();
    private Context context;
    private SdkCallback callback;

    private SdkCall(String call) {
        this.call = call;
    }

    public static SdkCall newCall(String call) {
        return new SdkCall(call);
    }

    public SdkCall withContext(Context context) {
        this.context = context;
        return this;
    }

    public SdkCall setCallback(SdkCallback callback) {
        this.callback = callback;
        return this;
    }

    public SdkCall addParam(String key, String value) {
        callParams.put(key, value);
        return this;
    }

    public String getCall() {
        return call;
    }

    /**
     * Null unless withContext was called.
     */
    public Context getContext() {
        return context;
    }

    public SdkCallback getCallback() {
        return callback;
    }

    /**
     * Returns the live map, so changes made through it reach the handler.
     */
    public Map<String, String> getCallParams() {
        return callParams;
    }

    /**
     * Goes through the init manager's client, so a call made during init waits in its queue.
     */
    public void call() {
        SdkInitManager.getInstance().getClient().doCall(this);
    }
}
