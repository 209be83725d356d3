// Stand-in: the ad service SDK's pro native ad listener.
package com.vivo.mobilead.unified.vnative;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface ProVivoNativeAdListener {
    void onAdReady(View adView);

    void onAdFailed(VivoAdError error);
}
