package com.vivo.sdkplugin.state;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.unionsdk.manager.UnionManager;

/**
 * Asks for the frozen state of the game's account at once and then every interval, while
 * AccountStateManager has the check enabled; each schedule call replaces the previous run.
 */
public class FrozenCheckScheduler {

    private static final FrozenCheckScheduler instance = new FrozenCheckScheduler();

    /**
     * Runs on the main looper, so every check is posted to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            AccountStateManager manager = AccountStateManager.getInstance();
            // Once the check is disabled, the loop ends without reposting; only schedule starts it
            // again.
            if (!manager.isFrozenCheckEnabled()) {
                return;
            }
            Activity activity = UnionManager.getInstance().getTopActivity();
            // Without a top activity this round is skipped, but the loop still reposts.
            if (activity != null) {
                manager.requestState(activity, activity.getPackageName());
            }
            // The interval is read each round, so a change applies from the next round. schedule's
            // argument only decides whether to start.
            handler.postDelayed(this, manager.getFrozenIntervalMillis());
        }
    };

    public static FrozenCheckScheduler getInstance() {
        return instance;
    }

    public void schedule(Long intervalMillis) {
        // Removed first, so repeated calls never run two loops. A null or non-positive interval
        // just stops it.
        handler.removeCallbacks(check);
        if (intervalMillis != null && intervalMillis > 0) {
            handler.post(check);
        }
    }
}
