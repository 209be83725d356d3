package com.vivo.mobilead.unified.base.ui.listener;

import android.view.View;

import com.vivo.mobilead.model.ClickInfoBuilder;

/**
 * Told when a slide on a dynamic template view counts as a click.
 */
public interface SlideListener {
    /**
     * A different type from the swipe package's SlideListener of the same shape; the two are not
     * interchangeable.
     */
    void onSlide(View view, ClickInfoBuilder clickInfo);
}
