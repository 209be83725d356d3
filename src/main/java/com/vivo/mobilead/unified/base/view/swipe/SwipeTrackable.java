package com.vivo.mobilead.unified.base.view.swipe;

import android.util.Pair;

import com.vivo.ad.model.AdItem;

/**
 * Collects the points of one swipe and judges its length and angle.
 */
public interface SwipeTrackable {
    void setMaxOffset(float maxOffset);

    void setMinLength(double minLength);

    boolean isWithinOffset(double offset);

    boolean isLongEnough(double slideLength);

    double getMaxDistance(AdItem ad);

    void reset();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void addPoint(Pair<Float, Float> position);

    /**
     * The threshold used when the tracker is disabled, compared with the straight down-to-up
     * distance.
     */
    double getDefaultMinLength();

    /**
     * A result of -1 makes SwipeTouchListener skip isWithinOffset.
     */
    double calculateAngle(AdItem ad);
}
