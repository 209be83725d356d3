// Stand-in: the ad service SDK's pro splash ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.splash.pro;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class ProVivoSplashAdPlugin extends StandInAd<ProVivoSplashAdListener> {
    public ProVivoSplashAdPlugin(Context context, ProVivoSplashAdListener listener, AdParams adParams) {
        super(context, adParams, listener, ProVivoSplashAdListener::onAdFailed);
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
