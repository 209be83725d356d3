package com.vivo.mobilead.unified.base.view;

/**
 * A compliance helper for a button: adds the background colour and size changes.
 */
public interface ComplianceButtonInterface extends ComplianceViewInterface {
    int getBgColor();

    /**
     * Same parameters as View.onSizeChanged: the new and old width and height.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh);

    void setBackgroundColor(int bgColor);
}
