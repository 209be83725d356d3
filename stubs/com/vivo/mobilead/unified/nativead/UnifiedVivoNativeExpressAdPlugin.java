// Stand-in: the ad service SDK's native express ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class UnifiedVivoNativeExpressAdPlugin extends StandInAd<UnifiedVivoNativeExpressAdListener> {
    public UnifiedVivoNativeExpressAdPlugin(Activity context, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        super(context, adParams, listener, UnifiedVivoNativeExpressAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady(new View(context));
        }
    }
}
