package com.vivo.mobilead.unified.base.view.swipe;

import android.view.View;

import com.vivo.mobilead.model.ClickInfoBuilder;

/**
 * Told when a swipe on an ad's swipe overlay counts as a click.
 */
public interface SlideListener {
    void onSlide(View view, ClickInfoBuilder clickInfo);
}
