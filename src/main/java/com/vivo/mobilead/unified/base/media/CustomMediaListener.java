/*
 * Wraps an optional delegate MediaListener and forwards each video playback callback to it
 * unchanged. Each forwarding method does nothing while no delegate is set. It also catches any
 * exception the delegate throws and logs its message at debug level, so delegate failures never
 * reach the code firing the event. onProgress is not forwarded and does nothing here.
 */
package com.vivo.mobilead.unified.base.media;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.util.VOpenLog;

public class CustomMediaListener implements MediaListener {

    /**
     * Delegate that receives the forwarded callbacks; it may be null, and it is protected so
     * subclasses can reach it.
     */
    protected MediaListener listener;

    /**
     * Replaces any previous delegate; passing null stops forwarding.
     */
    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoStart() {
        try {
            if (listener != null) {
                listener.onVideoStart();
            }
        } catch (Exception e) {
            // Concatenating with an empty string turns a null exception message into the text
            // "null", so the log call always gets a string.
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    @Override
    public void onVideoPause() {
        try {
            if (listener != null) {
                listener.onVideoPause();
            }
        } catch (Exception e) {
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    @Override
    public void onVideoPlay() {
        try {
            if (listener != null) {
                listener.onVideoPlay();
            }
        } catch (Exception e) {
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    @Override
    public void onVideoCompletion() {
        try {
            if (listener != null) {
                listener.onVideoCompletion();
            }
        } catch (Exception e) {
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    @Override
    public void onVideoError(VivoAdError error) {
        try {
            if (listener != null) {
                listener.onVideoError(error);
            }
        } catch (Exception e) {
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    @Override
    public void onVideoCached() {
        try {
            if (listener != null) {
                listener.onVideoCached();
            }
        } catch (Exception e) {
            VOpenLog.d("CustomMediaListener", "" + e.getMessage());
        }
    }

    public void onProgress(long progress, long duration) {

    }
}
