package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.view.Window;

import java.util.Map;

/**
 * A screen drawn inside a host Activity ({@link UnionActivity}): it is built with the host and the
 * page parameters, and the host forwards its lifecycle to it.
 */
public class BaseActivity {

    protected Activity activity;
    protected Map<String, String> params;
    protected String packageName;

    public BaseActivity(Activity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
        // The host's package, not a package from params.
        this.packageName = activity.getPackageName();
    }

    /** Called from the host's onCreate: locks the orientation; subclasses build their views. */
    protected void onCreateContent() {
        // A subclass that overrides this should call it to keep the orientation lock.
        lockScreenOrientation();
    }

    protected void lockScreenOrientation() {
    }

    /** Returns true when the screen handled the back key; false lets the host close. */
    public boolean onBackPressed() {
        return false;
    }

    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onDestroy() {
    }

    /**
     * Window and finish act on the host, so finish closes the whole host Activity.
     */
    public Window getWindow() {
        return activity.getWindow();
    }

    public void finish() {
        activity.finish();
    }
}
