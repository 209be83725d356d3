// Stand-in: the ad service SDK's splash ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final UnifiedVivoSplashAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoSplashAdPlugin(Activity context, UnifiedVivoSplashAdListener listener, AdParams adParams) {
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
        Log.d(TAG, "UnifiedVivoSplashAdPlugin load " + adParams.getPositionId());
        listener.onAdReady(new View(context));
    }

    /** The price of the loaded ad: the floor price the media set; -1 before a load. */
    public int getPrice() {
        return loaded ? adParams.getFloorPrice() : -1;
    }

    /** The price bucket of the loaded ad (one bucket per 100 of price); empty before a load. */
    public String getPriceLevel() {
        return loaded ? "L" + adParams.getFloorPrice() / 100 : "";
    }

    public void sendWinNotification(int price) {
        Log.d(TAG, "UnifiedVivoSplashAdPlugin win " + price);
    }

    public void sendLossNotification(int price, int reason, int adnId, String token) {
        Log.d(TAG, "UnifiedVivoSplashAdPlugin loss " + price + " reason " + reason + " adn " + adnId + " token " + token);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        Log.d(TAG, "UnifiedVivoSplashAdPlugin destroy");
    }
}
