// Stand-in: the ad service SDK's native ad; it fills the requested number of ads for any position id.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.util.Log;

import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.ArrayList;
import java.util.List;

public class VivoNativeAdPlugin {
    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAdPlugin(Activity context, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        if (params == null || params.getPositionId() == null || params.getPositionId().isEmpty()) {
            listener.onNoAD(new VivoAdError(VivoAdError.NO_POSITION_ID, "positionId is empty"));
            return;
        }
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= params.getAdCount(); i++) {
            titles.add(params.getPositionId() + "#" + i);
        }
        Log.d("AdService", "VivoNativeAdPlugin load " + params.getPositionId());
        listener.onADLoaded(titles);
    }
}
