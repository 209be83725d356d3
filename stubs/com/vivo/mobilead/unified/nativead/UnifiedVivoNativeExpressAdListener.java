// Stand-in: the ad service SDK's native express ad listener.
package com.vivo.mobilead.unified.nativead;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoNativeExpressAdListener {
    void onAdReady(View adView);

    void onAdFailed(VivoAdError error);
}
