// Stand-in: the ad service SDK's splash ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class UnifiedVivoSplashAdPlugin extends StandInAd<UnifiedVivoSplashAdListener> {
    public UnifiedVivoSplashAdPlugin(Activity context, UnifiedVivoSplashAdListener listener, AdParams adParams) {
        super(context, adParams, listener, UnifiedVivoSplashAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady(new View(context));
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
