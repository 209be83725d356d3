// Stand-in: the ad service SDK's banner ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final UnifiedVivoBannerAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoBannerAdPlugin(Activity context, AdParams adParams, UnifiedVivoBannerAdListener listener) {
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
        Log.d(TAG, "UnifiedVivoBannerAdPlugin load " + adParams.getPositionId());
        listener.onAdReady(new View(context));
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        Log.d(TAG, "UnifiedVivoBannerAdPlugin destroy");
    }
}
