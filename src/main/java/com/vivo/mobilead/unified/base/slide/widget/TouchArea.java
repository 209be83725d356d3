package com.vivo.mobilead.unified.base.slide.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * A view marking the part of an ad where a slide may start.
 */
public class TouchArea extends View {

    public TouchArea(Context context) {
        super(context);
    }

    /**
     * Shown, and at least partly on screen.
     */
    public boolean isRealVisible() {
        // isShown also requires every ancestor to be visible. getGlobalVisibleRect is false when
        // the view is fully clipped or off screen.
        return isShown() && getGlobalVisibleRect(new Rect());
    }

    /**
     * Whether the screen point (rawX, rawY) lies within this view's bounds on screen.
     */
    public boolean isTouchInside(float rawX, float rawY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Both edges are inclusive: with left 100 and width 50, rawX 150 counts as inside.
        return rawX >= location[0] && rawX <= location[0] + getWidth()
                && rawY >= location[1] && rawY <= location[1] + getHeight();
    }
}
