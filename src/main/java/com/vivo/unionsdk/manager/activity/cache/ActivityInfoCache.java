/*
 * Snapshot of activity states between init and load. Each lifecycle callback overwrites the entry
 * for its activity and a destroy deletes it, so the array holds one latest state per live
 * activity. take hands over the array itself, not a copy, so the caller and this cache share it.
 */
package com.vivo.unionsdk.manager.activity.cache;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.vivo.unionsdk.manager.activity.ActivityTracker;
import com.vivo.unionsdk.open.shared.ActivityInfo;

/**
 * Records the game's activities from init until the client takes them, keyed by the activity's
 * hash code with its last state. init also starts the ActivityTracker.
 */
public class ActivityInfoCache implements Application.ActivityLifecycleCallbacks {

    private final SparseArray<ActivityInfo> infos = new SparseArray<>();
    private Application application;

    public void init(Context context) {
        application = (Application) context.getApplicationContext();
        // The tracker is registered before this cache and stays registered after load, because
        // load only unregisters this cache.
        application.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Ends the recording: the array holds the states seen so far.
     */
    public void load(Context context) {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
    }

    public SparseArray<ActivityInfo> take() {
        // Returns the field itself, so entries added before load ends the recording also show in
        // what the caller holds.
        return infos;
    }

    private void record(Activity activity, int state) {
        // Each callback replaces the activity's earlier entry; for example, created, started,
        // resumed leaves only 4.
        infos.put(activity.hashCode(), new ActivityInfo(activity, state));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        record(activity, ActivityTracker.STATE_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        record(activity, ActivityTracker.STATE_STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        record(activity, ActivityTracker.STATE_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        record(activity, ActivityTracker.STATE_PAUSED);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        record(activity, ActivityTracker.STATE_STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed activity leaves no entry, since this cache keeps no per-activity destroyed
        // state.
        infos.remove(activity.hashCode());
    }
}
