// Stand-in: the ad service SDK's float icon ad; it fills an ad for any position id and reports load and show to the listener.
package com.vivo.mobilead.unified.icon;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandInAd;

public class UnifiedVivoFloatIconAdPlugin extends StandInAd<UnifiedVivoFloatIconAdListener> {
    public UnifiedVivoFloatIconAdPlugin(Activity context, AdParams adParams, UnifiedVivoFloatIconAdListener listener) {
        super(context, adParams, listener, UnifiedVivoFloatIconAdListener::onAdFailed);
    }

    public void loadAd() {
        if (load()) {
            listener.onAdReady();
        }
    }

    public void showAd(Activity activity) {
        if (show("show")) {
            listener.onAdShow();
        }
    }

    public void showAd(Activity activity, int x, int y) {
        if (show("show at " + x + "," + y)) {
            listener.onAdShow();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
