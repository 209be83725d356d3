// Stand-in: the ad service SDK's banner ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class UnifiedVivoBannerAdPlugin extends StandInAd<UnifiedVivoBannerAdListener> {
    public UnifiedVivoBannerAdPlugin(Activity context, AdParams adParams, UnifiedVivoBannerAdListener listener) {
        super(context, adParams, listener, UnifiedVivoBannerAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady(new View(context));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
