// Stand-in: the ad service SDK's pro splash ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.splash.pro;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class ProVivoSplashAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final ProVivoSplashAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ProVivoSplashAdPlugin(Context context, ProVivoSplashAdListener listener, AdParams adParams) {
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
        Log.d(TAG, "ProVivoSplashAdPlugin load " + adParams.getPositionId());
        listener.onAdReady(new View(context));
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        Log.d(TAG, "ProVivoSplashAdPlugin destroy");
    }
}
