package com.vivo.unionsdk.invoker;

import android.os.Message;

/**
 * How the SDK runs: without the vendor's service app (this state, nothing to send to) or with it
 * (ResumeInvoker).
 */
public class InvokerState {

    /**
     * Sends one message to the service app; false when there is none.
     */
    public boolean send(Message message) {
        // Without a service app, every message is dropped. Callers learn of it only from false.
        return false;
    }
}
