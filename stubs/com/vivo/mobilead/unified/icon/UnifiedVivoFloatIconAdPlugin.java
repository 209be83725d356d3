// Stand-in: the ad service SDK's float icon ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoFloatIconAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoFloatIconAdPlugin(Activity context, AdParams adParams, UnifiedVivoFloatIconAdListener listener) {
        this.context = context;
        this.adParams = adParams;
        this.listener = listener;
    }

    /** Fills the ad when a position id is given; the ad is offered at the media's floor price. */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        if (adParams == null || adParams.getPositionId() == null || adParams.getPositionId().isEmpty()) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NO_POSITION_ID, "positionId is empty"));
            return;
        }
        loaded = true;
        Log.d(TAG, "UnifiedVivoFloatIconAdPlugin load " + adParams.getPositionId());
        listener.onAdReady();
    }

    public void showAd(Activity activity) {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return;
        }
        Log.d(TAG, "UnifiedVivoFloatIconAdPlugin show");
        listener.onAdShow();
    }

    public void showAd(Activity activity, int x, int y) {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return;
        }
        Log.d(TAG, "UnifiedVivoFloatIconAdPlugin show at " + x + "," + y + "");
        listener.onAdShow();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        Log.d(TAG, "UnifiedVivoFloatIconAdPlugin destroy");
    }
}
