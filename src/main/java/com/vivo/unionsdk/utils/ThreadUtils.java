/*
 * Runs tasks either on the main thread or on a shared cached pool. Main-thread work goes through
 * one lazily made Handler on the main looper, and pool threads get numbered names from a counting
 * factory.
 */
package com.vivo.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

    public static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // Starts at 1, so threads are named vunion-thread-1, vunion-thread-2 and so on; the atomic
        // counter keeps names distinct when the pool makes threads at the same time.
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "vunion-thread-" + count.getAndIncrement());
        }
    };

    private static final ExecutorService sWorker = Executors.newCachedThreadPool(sThreadFactory);

    private static Handler sMainHandler;

    /**
     * Synchronized so that callers racing on first use all share one Handler.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    public static void runOnWorkerThread(Runnable task) {
        sWorker.execute(task);
    }
}
