package com.vivo.unionsdk.config;

import android.content.Context;

/**
 * Options of a request: with a context, the device params are added to the request's params.
 */
public class RequestOptions {

    private final Context context;

    public RequestOptions(Context context) {
        // The context is kept as given and returned unchanged by getContext.
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
