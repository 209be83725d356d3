/*
 * Plain mutable holder: every setter stores one value and returns this, so a click can be built in
 * one chained expression, as SwipeTouchListener does.
 */
package com.vivo.mobilead.model;

import android.view.View;

import com.vivo.ad.model.AdItem;
import com.vivo.mobilead.model.constant.ClickType;

/**
 * Collects the details of one ad click (kind, position, slide data, target view) for the listener
 * that handles it.
 */
public class ClickInfoBuilder {
    /**
     * SwipeTouchListener passes 1 when a swipe angle passed the offset check and -1 otherwise.
     */
    private int slideType;
    private double slideDistance;
    private ClickType clickType;
    /**
     * rawX and rawY are screen coordinates; x and y are relative to the touched view.
     */
    private int rawX;
    private int rawY;
    private int x;
    private int y;
    private AdItem adItem;
    private int viewWidth;
    /**
     * Not set by SwipeTouchListener, so its clicks print area=null.
     */
    private String clickArea;
    private View target;

    public ClickInfoBuilder setSlideType(int slideType) {
        this.slideType = slideType;
        return this;
    }

    public ClickInfoBuilder setSlideDistance(double slideDistance) {
        this.slideDistance = slideDistance;
        return this;
    }

    public ClickInfoBuilder setClickType(ClickType clickType) {
        this.clickType = clickType;
        return this;
    }

    public ClickInfoBuilder setRawX(int rawX) {
        this.rawX = rawX;
        return this;
    }

    public ClickInfoBuilder setRawY(int rawY) {
        this.rawY = rawY;
        return this;
    }

    public ClickInfoBuilder setX(int x) {
        this.x = x;
        return this;
    }

    public ClickInfoBuilder setY(int y) {
        this.y = y;
        return this;
    }

    public ClickInfoBuilder setAdItem(AdItem adItem) {
        this.adItem = adItem;
        return this;
    }

    public ClickInfoBuilder setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
        return this;
    }

    public ClickInfoBuilder setClickArea(String clickArea) {
        this.clickArea = clickArea;
        return this;
    }

    public ClickInfoBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    /**
     * Prints only the click type, raw position, slide type, distance and area; x, y, the ad, view
     * width and target are left out.
     */
    @Override
    public String toString() {
        return "click " + clickType + " at (" + rawX + "," + rawY + ") slideType=" + slideType
                + " distance=" + slideDistance + " area=" + clickArea;
    }
}
