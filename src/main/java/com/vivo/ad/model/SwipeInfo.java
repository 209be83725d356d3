package com.vivo.ad.model;

/**
 * Swipe settings of an ad: the minimum swipe length and whether the swipe rules are applied.
 */
public class SwipeInfo {
    /**
     * A new SwipeInfo is disabled, with a minimum length of 200.
     */
    private double minLength = 200;
    private boolean enabled;

    public double getMinLength() {
        return minLength;
    }

    public void setMinLength(double minLength) {
        this.minLength = minLength;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
