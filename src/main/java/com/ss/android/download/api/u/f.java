/*
 * Implements the dr permission interface. On API 23 and later it keeps the oz callback and asks
 * the activity for the permissions under request code 1. The result handler then reports the
 * outcome of the first permission to that callback. Below API 23 it reports success at once.
 */
package com.ss.android.download.api.u;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ss.android.download.api.config.dr;
import com.ss.android.download.api.config.oz;

public class f implements dr {
    private oz callback;

    @Override
    public void u (Activity activity, String[] permissions, oz callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.u();
        }
    }

    @Override
    public boolean u (Context context, String permission) {
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void u (Activity activity
            , int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read: a denial passes permissions[0] to the callback, and a
        // grant calls the no-argument form. An empty array or any other value notifies nothing.
        if (grantResults.length > 0 && callback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                callback.u(permissions[0]);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.u();
            }
        }
    }
}
