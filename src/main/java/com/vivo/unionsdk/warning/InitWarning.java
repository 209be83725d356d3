package com.vivo.unionsdk.warning;

import android.content.Context;
import android.widget.Toast;

import com.vivo.unionsdk.utils.LOG;

/**
 * Warns about a repeated SDK init. check gets the context of the init that ran before (none on
 * the first call).
 */
public class InitWarning {

    public static void check(Context previousContext) {
        if (previousContext != null) {
            // The Throwable is only logged, to record the stack of the repeated caller; nothing is
            // thrown.
            LOG.w("InitWarning", "init called again", new Throwable());
        }
    }

    public static void warn(boolean showToast, Context context) {
        LOG.w("InitWarning", "sdk init called more than once");
        if (showToast && context != null) {
            // Toast needs a thread with a Looper, so warn with showToast belongs on the main
            // thread.
            Toast.makeText(context, "sdk init called more than once", Toast.LENGTH_SHORT).show();
        }
    }
}
