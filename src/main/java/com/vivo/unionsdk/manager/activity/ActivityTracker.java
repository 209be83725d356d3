/*
 * Singleton lifecycle listener that turns the app's activity callbacks into one process-wide state
 * number. That number goes to every registered listener on each change, and the tracker also keeps
 * the activity that is currently resumed. aliveCount counts created minus destroyed activities, so
 * the destroyed state fires only when none are left.
 */
package com.vivo.unionsdk.manager.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the game's activities. States: 1 created, 2 started, 4 resumed, 5 paused, 7 stopped,
 * 6 the last activity destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final int STATE_CREATED = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RESUMED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_DESTROYED = 6;
    public static final int STATE_STOPPED = 7;

    private static ActivityTracker instance;

    /**
     * Copy-on-write, so a listener can be added while setState is looping over the list.
     */
    private final List<ActivityStateListener> listeners = new CopyOnWriteArrayList<>();
    private Activity resumedActivity;
    private int aliveCount;
    private int state;

    private ActivityTracker() {
    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void registerListener(ActivityStateListener listener) {
        listeners.add(listener);
    }

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    public int getState() {
        return state;
    }

    /**
     * Listeners hear every call, even when the number has not changed; for example, two starts in
     * a row send 2 twice.
     */
    private void setState(int newState) {
        state = newState;
        for (ActivityStateListener listener : listeners) {
            listener.onStateChanged(newState);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        aliveCount++;
        setState(STATE_CREATED);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setState(STATE_STARTED);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        setState(STATE_RESUMED);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only cleared when the pausing activity is the one recorded, so a pause that arrives
        // after another activity has resumed keeps the newer one.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        setState(STATE_PAUSED);
    }

    /**
     * A stop while another activity is already resumed (a switch inside the game) changes
     * nothing.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // When the game switches from A to B, A pauses (null), B resumes (B), then A stops and
        // nothing is sent. When the player leaves, A pauses, then A stops while the field is null,
        // and 7 is sent.
        if (resumedActivity == null) {
            setState(STATE_STOPPED);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveCount--;
        // Clamped at 0, so destroys of activities created before this tracker was registered
        // cannot drive the count below zero.
        if (aliveCount <= 0) {
            aliveCount = 0;
            setState(STATE_DESTROYED);
        }
    }
}
