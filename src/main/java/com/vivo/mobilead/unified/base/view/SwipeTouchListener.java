/*
 * Gesture state is the tracker's point list plus the down position kept in downX and downY.
 * ACTION_DOWN resets the tracker, so points of one gesture never mix with the next. Every event
 * returns true, so the view's own touch handling does not run. A swipe that fails any check on
 * release is dropped without a report.
 */
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.model.ClickInfoBuilder;
import com.vivo.mobilead.model.constant.ClickType;
import com.vivo.mobilead.unified.base.view.swipe.SlideListener;
import com.vivo.mobilead.unified.base.view.swipe.SwipeTrackable;

/**
 * Feeds the screen points of a gesture on the swipe overlay to a SwipeTrackable and, on release,
 * reports a swipe to the SlideListener. An enabled tracker applies its own rules (farthest
 * distance in the slide direction at least the minimum length, angle within the offset); a
 * disabled one only needs the straight down-to-up distance to reach the default minimum length.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    private final AdItem adItem;
    private final SwipeTrackable tracker;
    /**
     * May stay null; swipes are still judged but not reported.
     */
    private SlideListener slideListener;
    private float downX;
    private float downY;

    public SwipeTouchListener(Context context, AdItem adItem, SwipeTrackable tracker) {
        this.adItem = adItem;
        this.tracker = tracker;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                tracker.reset();
                tracker.addPoint(new Pair<>(rawX, rawY));
                return true;
            case MotionEvent.ACTION_MOVE:
                tracker.addPoint(new Pair<>(rawX, rawY));
                return true;
            case MotionEvent.ACTION_UP:
                // The release point is added before judging so it counts toward the distance.
                tracker.addPoint(new Pair<>(rawX, rawY));
                double distance;
                // Stays -1 unless an angle was measured and passed isWithinOffset, then becomes 1.
                int slideType = -1;
                if (tracker.isEnabled()) {
                    distance = tracker.getMaxDistance(adItem);
                    if (!tracker.isLongEnough(distance)) {
                        return true;
                    }
                    double angle = tracker.calculateAngle(adItem);
                    // An angle of -1 skips the offset check; the swipe still counts, with
                    // slideType -1.
                    if (angle != -1) {
                        if (!tracker.isWithinOffset(angle)) {
                            return true;
                        }
                        slideType = 1;
                    }
                } else {
                    // Only the two end points count, e.g. down (100,500) and up (130,460) give
                    // sqrt(30² + 40²) = 50, whatever path lay between.
                    distance = Math.sqrt(Math.pow(rawX - downX, 2) + Math.pow(rawY - downY, 2));
                    if (distance < tracker.getDefaultMinLength()) {
                        return true;
                    }
                }
                if (slideListener != null) {
                    // Raw coordinates are truncated to int; x and y come from the same up event,
                    // relative to v.
                    slideListener.onSlide(v, new ClickInfoBuilder()
                            .setSlideType(slideType)
                            .setSlideDistance(distance)
                            .setClickType(ClickType.SLIDE)
                            .setRawX((int) rawX)
                            .setRawY((int) rawY)
                            .setX((int) event.getX())
                            .setY((int) event.getY())
                            .setAdItem(adItem)
                            .setTarget(v));
                }
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, report nothing; the tracker keeps its
                // points until the next ACTION_DOWN.
                return true;
        }
    }
}
