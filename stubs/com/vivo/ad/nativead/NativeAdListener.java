// Stand-in: the ad service SDK's native ad listener.
package com.vivo.ad.nativead;

import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.List;

public interface NativeAdListener {
    /** The loaded native ads, each given by its title. */
    void onADLoaded(List<String> adTitles);

    void onNoAD(VivoAdError error);
}
