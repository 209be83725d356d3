package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.utils.LOG;

/**
 * Logs the SDK's errors: those its callers catch and report, and, once init has run, uncaught ones
 * before they go on to the handler that was there before.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static final CrashReporter instance = new CrashReporter();

    private Context context;

    public static CrashReporter getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // Only the first init installs the handler. Later calls return, so no second wrapper is
        // chained.
        if (this.context != null) {
            return;
        }
        // The application context is kept, not the context passed in.
        this.context = context.getApplicationContext();
        // The handler present before init is captured, so crashes still reach it after being
        // logged.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable t) {
                report(t, false);
                if (previous != null) {
                    // When there was no earlier handler, the error is only logged here.
                    previous.uncaughtException(thread, t);
                }
            }
        });
    }

    public void report(Throwable t, boolean caught) {
        // Until init has run, the package shows as "sdk".
        LOG.e(TAG, (caught ? "caught" : "uncaught") + " error in "
                + (context != null ? context.getPackageName() : "sdk"), t);
    }
}
