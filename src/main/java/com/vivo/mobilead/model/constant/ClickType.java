package com.vivo.mobilead.model.constant;

/**
 * How an ad click was made.
 */
public enum ClickType {
    /**
     * The only constant, and SwipeTouchListener tags every accepted swipe with it.
     */
    SLIDE
}
