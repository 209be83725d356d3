package com.ss.android.download.api.u;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ss.android.download.api.config.dr;
import com.ss.android.download.api.config.oz;

public class f implements dr {
    private oz u;

    @Override
    public void u (Activity activity, String[] permissions, oz callback) {
        if (Build.VERSION.SDK_INT >= 23) {
            this.u = callback;
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.u();
        }
    }

    @Override
    public boolean u (Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == 0;
    }

    @Override
    public void u (Activity activity
            , int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission's result is checked: -1 is denied, 0 is granted.
        if (grantResults.length > 0 && u != null) {
            if (grantResults[0] == -1) {
                u.u(permissions[0]);
            } else if (grantResults[0] == 0) {
                u.u();
            }
        }
    }
}
