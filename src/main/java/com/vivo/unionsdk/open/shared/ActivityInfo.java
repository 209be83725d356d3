package com.vivo.unionsdk.open.shared;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * An activity seen before the client was ready, with its last lifecycle state (the
 * ActivityTracker state numbers).
 */
public class ActivityInfo {

    /**
     * Weak, so a recorded activity can still be collected. getActivity() then returns null, and
     * callers must check for it.
     */
    private final WeakReference<Activity> activity;
    private final int state;

    public ActivityInfo(Activity activity, int state) {
        this.activity = new WeakReference<>(activity);
        this.state = state;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public int getState() {
        return state;
    }
}
