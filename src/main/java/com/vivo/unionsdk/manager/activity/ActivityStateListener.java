package com.vivo.unionsdk.manager.activity;

/**
 * Told each ActivityTracker state change (see ActivityTracker for the numbers).
 */
public interface ActivityStateListener {

    /**
     * Called inside the lifecycle callback for every change, including the same state repeated.
     */
    void onStateChanged(int state);
}
