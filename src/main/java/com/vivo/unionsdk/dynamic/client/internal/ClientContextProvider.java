package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;

/**
 * The application context of the process the client runs in, taken from the framework's current
 * application.
 */
public class ClientContextProvider {

    public static Context getContext() {
        try {
            // ActivityThread is not in the public SDK, so it is reached by reflection. Any
            // Throwable gives null.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Throwable t) {
            return null;
        }
    }
}
