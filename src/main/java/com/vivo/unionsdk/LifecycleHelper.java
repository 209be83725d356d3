package com.vivo.unionsdk;

import android.content.Context;

/**
 * The game's session state for the online app types: started once the SDK init finished,
 * suspended while the game is in the background, and whether it is in the foreground.
 */
public class LifecycleHelper {

    private boolean started;
    private boolean suspended;
    private boolean resumed;

    public LifecycleHelper(Context context, int appType) {
    }

    public void start() {
        started = true;
        suspended = false;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Has an effect only after start; before that, suspended stays false.
     */
    public void suspend() {
        suspended = started;
        resumed = false;
    }

    public void restore() {
        suspended = false;
    }

    public void onResume() {
        // Resumed only when started and not suspended.
        resumed = started && !suspended;
    }

    public void onPause() {
        resumed = false;
    }
}
