package com.vivo.mobilead.unified.base.view.widget;

import android.content.Context;
import android.view.View;

/**
 * Transparent view laid over an ad to catch swipe touches.
 */
public class SwipeOverlayView extends View {

    /**
     * It has no drawing or touch code of its own; both come from View.
     */
    public SwipeOverlayView(Context context) {
        super(context);
    }
}
