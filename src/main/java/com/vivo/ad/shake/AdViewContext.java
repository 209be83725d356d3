package com.vivo.ad.shake;

import com.vivo.mobilead.unified.base.view.swipe.SwipeTrackable;

/**
 * Per-ad view state shared by the gesture helpers: whether sliding is off, and the swipe overlay
 * and tracker attached last.
 */
public class AdViewContext {
    private boolean slideDisabled;
    /**
     * -1 until setSlideViewId. The setters replace the old value, so only the last overlay and
     * tracker are kept.
     */
    private int slideViewId = -1;
    private SwipeTrackable swipeTracker;

    public boolean isSlideDisabled() {
        return slideDisabled;
    }

    public void setSlideViewId(int slideViewId) {
        this.slideViewId = slideViewId;
    }

    public void setSwipeTracker(SwipeTrackable swipeTracker) {
        this.swipeTracker = swipeTracker;
    }
}
