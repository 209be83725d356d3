// Stand-in: the ad service SDK's reward video ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAdPlugin extends StandInAd<UnifiedVivoRewardVideoAdListener> {
    public UnifiedVivoRewardVideoAdPlugin(Context context, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        super(context, adParams, listener, UnifiedVivoRewardVideoAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady();
        }
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void showAd(Activity activity) {
        if (show("show")) {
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

    @Override
    public void destroy() {
        super.destroy();
    }
}
