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
    private double thresholdX = -1;
    private double thresholdY = -1;
    private long resetInterval = 500;

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getShakeThreshold() {
        return shakeThreshold;
    }

    public void setShakeThreshold(double shakeThreshold) {
        this.shakeThreshold = shakeThreshold;
    }

    public double getAngleLimit() {
        return angleLimit;
    }

    public void setAngleLimit(double angleLimit) {
        this.angleLimit = angleLimit;
    }

    public double getMinSwing() {
        return minSwing;
    }

    public void setMinSwing(double minSwing) {
        this.minSwing = minSwing;
    }

    public double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(double minDuration) {
        this.minDuration = minDuration;
    }

    public double getThresholdX() {
        return thresholdX;
    }

    public void setThresholdX(double thresholdX) {
        this.thresholdX = thresholdX;
    }

    public double getThresholdY() {
        return thresholdY;
    }

    public void setThresholdY(double thresholdY) {
        this.thresholdY = thresholdY;
    }

    public long getResetInterval() {
        return resetInterval;
    }

    public void setResetInterval(long resetInterval) {
        this.resetInterval = resetInterval;
    }
}
