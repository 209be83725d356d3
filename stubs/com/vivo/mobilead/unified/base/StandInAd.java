// Stand-in: the ad service SDK's ad plugin core, shared by the banner, splash, interstitial, reward video,
// native express, pro native and float icon stand-ins; it fills an ad for any position id at the media's
// floor price and logs what the media asks of it. Each ad class publishes the members its callers use.
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.util.Log;

import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.function.BiConsumer;

public abstract class StandInAd<L> {
    private static final String TAG = "AdService";
    protected final Context context;
    protected final L listener;
    private final AdParams adParams;
    private final BiConsumer<L, VivoAdError> onFailed;
    protected MediaListener mediaListener;
    protected boolean loaded;
    private boolean destroyed;

    protected StandInAd(Context context, AdParams adParams, L listener, BiConsumer<L, VivoAdError> onFailed) {
        this.context = context;
        this.adParams = adParams;
        this.listener = listener;
        this.onFailed = onFailed;
    }

    /** Fills the ad when a position id is given; true when the caller should tell the listener it is ready. */
    protected boolean load() {
        if (destroyed) {
            return false;
        }
        if (adParams == null || adParams.getPositionId() == null || adParams.getPositionId().isEmpty()) {
            onFailed.accept(listener, new VivoAdError(VivoAdError.NO_POSITION_ID, "positionId is empty"));
            return false;
        }
        loaded = true;
        log("load " + adParams.getPositionId());
        return true;
    }

    /** Logs the show of a loaded ad; true when the caller should tell the listener it is shown. */
    protected boolean show(String what) {
        if (destroyed) {
            return false;
        }
        if (!loaded) {
            onFailed.accept(listener, new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
            return false;
        }
        log(what);
        return true;
    }

    protected void videoStarted() {
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
    }

    /** The price of the loaded ad: the floor price the media set; -1 before a load. */
    protected int getPrice() {
        return loaded ? adParams.getFloorPrice() : -1;
    }

    /** The price bucket of the loaded ad (one bucket per 100 of price); empty before a load. */
    protected String getPriceLevel() {
        return loaded ? "L" + adParams.getFloorPrice() / 100 : "";
    }

    protected void sendWinNotification(int price) {
        log("win " + price);
    }

    protected void sendLossNotification(int price, int reason, int adnId, String token) {
        log("loss " + price + " reason " + reason + " adn " + adnId + " token " + token);
    }

    protected void destroy() {
        destroyed = true;
        loaded = false;
        log("destroy");
    }

    private void log(String what) {
        Log.d(TAG, getClass().getSimpleName() + " " + what);
    }
}
