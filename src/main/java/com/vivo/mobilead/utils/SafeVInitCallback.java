package com.vivo.mobilead.utils;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;

/**
 * Hands init results on to the media's callback; a missing callback is skipped and an exception
 * thrown by it is logged, so it never reaches the ad SDK that reports the result.
 */
public class SafeVInitCallback implements VInitCallback {
    /**
     * May be null; both callbacks then do nothing.
     */
    private final VInitCallback callback;

    public SafeVInitCallback(VInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void suceess() {
        // Catching Throwable also swallows Errors thrown by the media's code, after logging them.
        try {
            if (callback != null) {
                callback.suceess();
            }
        } catch (Throwable e) {
            VADLog.print(e);
        }
    }

    @Override
    public void failed(VivoAdError error) {
        try {
            if (callback != null) {
                callback.failed(error);
            }
        } catch (Throwable e) {
            VADLog.print(e);
        }
    }
}
