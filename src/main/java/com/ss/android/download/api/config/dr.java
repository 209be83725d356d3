package com.ss.android.download.api.config;

import android.app.Activity;
import android.content.Context;

/**
 * Permission handling of the download layer: request permissions, check one, and take the
 * activity's permission result.
 */
public interface dr {
    void u(Activity activity, String[] permissions, oz callback);

    boolean u(Context context, String permission);

    /**
     * Forwards the activity's permission result with its request code, permissions and grant
     * results as they were given.
     */
    void u(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
