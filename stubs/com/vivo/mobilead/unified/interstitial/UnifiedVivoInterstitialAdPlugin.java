// Stand-in: the ad service SDK's interstitial ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAdPlugin {
    private static final String TAG = "AdService";
    private final Context context;
    private final AdParams adParams;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;
    private boolean destroyed;

    public UnifiedVivoInterstitialAdPlugin(Activity context, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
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
        Log.d(TAG, "UnifiedVivoInterstitialAdPlugin load " + adParams.getPositionId());
        listener.onAdReady();
    }

    public void loadVideoAd() {
        loadAd();
        if (loaded && mediaListener != null) {
            mediaListener.onVideoCached();
        }
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void showAd() {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return;
        }
        Log.d(TAG, "UnifiedVivoInterstitialAdPlugin show");
        listener.onAdShow();
    }

    public void showVideoAd(Activity activity) {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return;
        }
        Log.d(TAG, "UnifiedVivoInterstitialAdPlugin show video");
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
        Log.d(TAG, "UnifiedVivoInterstitialAdPlugin win " + price);
    }

    public void sendLossNotification(int price, int reason, int adnId, String token) {
        Log.d(TAG, "UnifiedVivoInterstitialAdPlugin loss " + price + " reason " + reason + " adn " + adnId + " token " + token);
    }
}
