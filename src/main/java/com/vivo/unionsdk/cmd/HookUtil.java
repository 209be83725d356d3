package com.vivo.unionsdk.cmd;

import android.app.Activity;

/**
 * Picks the activity a forced client page is started from.
 */
public class HookUtil {

    /**
     * The activity itself when it belongs to the game package, otherwise none (the jump is then
     * skipped).
     */
    public Activity hookActivity(Activity activity, String pkgName) {
        // A null activity, a null package name or another app's activity all give null.
        if (activity != null && pkgName != null && pkgName.equals(activity.getPackageName())) {
            return activity;
        }
        return null;
    }
}
