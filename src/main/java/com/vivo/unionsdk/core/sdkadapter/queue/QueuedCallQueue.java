package com.vivo.unionsdk.core.sdkadapter.queue;

import android.content.Context;

import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;

import java.util.LinkedList;
import java.util.Map;

/**
 * Holds the calls made through the proxy client. Until init hands over a client they wait; then
 * they run on it in the order they were made, and later calls run as soon as they are queued.
 */
public class QueuedCallQueue {

    private final LinkedList<QueuedCall> calls = new LinkedList<QueuedCall>();
    private ISdkClient client;
    private boolean draining;

    public void enqueue(QueuedCall call) {
        synchronized (this) {
            // The call is only added under the lock. Running happens outside it, so a slow call
            // does not block other threads from enqueueing.
            calls.add(call);
        }
        drain();
    }

    /**
     * Inits the client with the app's settings, then replays the calls queued so far on it.
     */
    public void init(ISdkClient client, Context context, String appId, Map<String, String> config,
            SdkInitCallback sdkInitCallback, InitCallback initCallback) {
        // initSdk runs before the client is published, so no queued call reaches a client that is
        // not yet inited.
        client.initSdk(context, appId, config, sdkInitCallback, initCallback);
        synchronized (this) {
            this.client = client;
        }
        // This replays the calls queued before init. onInitFinished follows once this drain
        // returns.
        drain();
        if (sdkInitCallback != null) {
            sdkInitCallback.onInitFinished();
        }
    }

    /**
     * @return the client the queued calls run on, or null before init
     */
    public synchronized ISdkClient getClient() {
        return client;
    }

    private void drain() {
        ISdkClient target;
        synchronized (this) {
            // A call queued by a call that is running now joins the end of the same pass.
            if (client == null || draining) {
                return;
            }
            // The flag keeps a single thread running calls, which keeps them in queue order.
            draining = true;
            target = client;
        }
        while (true) {
            QueuedCall next;
            synchronized (this) {
                // Calls are polled one at a time, so calls added during a pass are picked up in
                // that same pass.
                next = calls.poll();
                if (next == null) {
                    // The flag is cleared under the same lock as the empty poll, so a call added
                    // right after is drained by its own enqueue.
                    draining = false;
                    return;
                }
            }
            // This runs without the lock. invoke logs errors, so one failing call does not stop
            // the calls after it.
            next.invoke(target);
        }
    }
}
