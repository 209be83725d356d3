// Stand-in: the ad service SDK's reward video ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoRewardVideoAdPlugin(Context context, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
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
        Log.d(TAG, "UnifiedVivoRewardVideoAdPlugin load " + adParams.getPositionId());
        listener.onAdReady();
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void showAd(Activity activity) {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return;
        }
        Log.d(TAG, "UnifiedVivoRewardVideoAdPlugin show");
        listener.onAdShow();
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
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
        Log.d(TAG, "UnifiedVivoRewardVideoAdPlugin win " + price);
    }

    public void sendLossNotification(int price, int reason, int adnId, String token) {
        Log.d(TAG, "UnifiedVivoRewardVideoAdPlugin loss " + price + " reason " + reason + " adn " + adnId + " token " + token);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        Log.d(TAG, "UnifiedVivoRewardVideoAdPlugin destroy");
    }
}
