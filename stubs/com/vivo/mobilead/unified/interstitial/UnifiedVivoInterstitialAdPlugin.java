// Stand-in: the ad service SDK's interstitial ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoInterstitialAdPlugin extends StandInAd<UnifiedVivoInterstitialAdListener> {
    public UnifiedVivoInterstitialAdPlugin(Activity context, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        super(context, adParams, listener, UnifiedVivoInterstitialAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady();
        }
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
        if (show("show")) {
            listener.onAdShow();
        }
    }

    public void showVideoAd(Activity activity) {
        if (show("show video")) {
            listener.onAdShow();
            videoStarted();
        }
    }

    @Override
    public int getPrice() {
        return super.getPrice();
    }

    @Override
    public String getPriceLevel() {
        return super.getPriceLevel();
    }

    @Override
    public void sendWinNotification(int price) {
        super.sendWinNotification(price);
    }

    @Override
    public void sendLossNotification(int price, int reason, int adnId, String token) {
        super.sendLossNotification(price, reason, adnId, token);
    }
}
