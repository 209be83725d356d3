package com.vivo.unionsdk.utils;

/**
 * A Runnable whose work, doTask, never lets an exception escape to the thread running it.
 */
public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    /**
     * run is final so a subclass cannot bypass the catch. Catching Throwable also stops Errors.
     */
    @Override
    public final void run() {
        try {
            doTask();
        } catch (Throwable t) {
            LOG.e("SafetyTask", "task failed", t);
        }
    }
}
