/*
 * Holds an ad's shake settings with fixed defaults that the getters return unchanged; the class
 * has no setters, so it never changes these values itself.
 */
package com.vivo.ad.model;

/**
 * Shake settings of an ad, applied to a ShakeListener through applyConfig.
 */
public class ShakeConfig {
    private String key = "4";
    private int type = 4;
    private double shakeThreshold = 10.0;
    private double angleLimit = 15;
    private double minSwing = 5;
    private double minDuration = 5;
    /**
     * Unlike the positive defaults of the other limits, both axis thresholds start at -1.
     */
    private double thresholdX = -1;
    private double thresholdY = -1;
    private long resetInterval = 500;

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public double getShakeThreshold() {
        return shakeThreshold;
    }

    public double getAngleLimit() {
        return angleLimit;
    }

    public double getMinSwing() {
        return minSwing;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public double getThresholdX() {
        return thresholdX;
    }

    public double getThresholdY() {
        return thresholdY;
    }

    public long getResetInterval() {
        return resetInterval;
    }
}
