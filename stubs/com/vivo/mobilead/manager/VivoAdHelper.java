// Stand-in: the ad service SDK's local init entry; init succeeds when the config names a media id.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdHelper {
    private static final VivoAdHelper INSTANCE = new VivoAdHelper();

    public static VivoAdHelper from() {
        return INSTANCE;
    }

    public void applicationInit(Application application, VAdConfig config, VInitCallback callback) {
        if (application == null || config == null || TextUtils.isEmpty(config.getMediaId())) {
            callback.failed(new VivoAdError(VivoAdError.NO_MEDIA_ID, "mediaId is empty"));
            return;
        }
        callback.suceess();
    }
}
