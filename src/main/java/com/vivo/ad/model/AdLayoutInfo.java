package com.vivo.ad.model;

/**
 * Position and size of an ad layout element: left, top, width and height are in dp for dynamic
 * templates and in pixels for the swipe area. A width or height of -1 means unbounded.
 */
public class AdLayoutInfo {
    private float left;
    private float top;
    /**
     * Check width and height for -1 before using them as sizes. The default 0 is a real zero size.
     */
    private float width;
    private float height;
    /**
     * rawWidth and rawHeight are kept apart from width and height; setting one pair leaves the
     * other unchanged.
     */
    private float rawWidth;
    private float rawHeight;
    private float leftMargin;
    private float bottomMargin;

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRawWidth() {
        return rawWidth;
    }

    public void setRawWidth(float rawWidth) {
        this.rawWidth = rawWidth;
    }

    public float getRawHeight() {
        return rawHeight;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }
}
