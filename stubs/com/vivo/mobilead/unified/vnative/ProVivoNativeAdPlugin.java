// Stand-in: the ad service SDK's pro native ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.vnative;

import android.content.Context;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class ProVivoNativeAdPlugin extends StandInAd<ProVivoNativeAdListener> {
    public ProVivoNativeAdPlugin(Context context, AdParams adParams, ProVivoNativeAdListener listener) {
        super(context, adParams, listener, ProVivoNativeAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady(new View(context));
        }
    }
}
