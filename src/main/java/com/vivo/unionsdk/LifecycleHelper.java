package com.vivo.unionsdk;

import android.content.Context;
import android.os.SystemClock;

/**
 * Counts the game's play time: from start, the resumed spans add up; while suspended (the game
 * left the foreground) nothing is counted.
 */
public class LifecycleHelper {

    private final Context context;
    private final int appType;
    private boolean started;
    private boolean suspended;
    private long resumedAt = -1;
    private long playedMillis;

    public LifecycleHelper(Context context, int appType) {
        this.context = context;
        this.appType = appType;
    }

    public void start() {
        started = true;
        suspended = false;
        onResume();
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void suspend() {
        onPause();
        suspended = true;
    }

    public void restore() {
        suspended = false;
    }

    public void onResume() {
        if (started && !suspended && resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void onPause() {
        if (resumedAt >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }
}
