// Stand-in: the ad service SDK's pro splash ad listener.
package com.vivo.mobilead.unified.splash.pro;

import android.view.View;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface ProVivoSplashAdListener {
    void onAdReady(View adView);

    void onAdFailed(VivoAdError error);
}
