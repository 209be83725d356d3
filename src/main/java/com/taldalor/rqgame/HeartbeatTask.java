/*
 * Every 30 seconds on its Handler, starts sending the next cached event unless the shared sending
 * flag shows an upload is already running.
 */
package com.taldalor.rqgame;

import android.os.Handler;

public class HeartbeatTask implements Runnable {
    public final Handler handler;

    public HeartbeatTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.postDelayed(this, 30000);

        if (EventUploader.sending)
            return;
        EventUploader.sending = true;

        EventUploader.sendNextEvent();
    }
}
