package com.vivo.mobilead.unified.base.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Drawing, measuring and touch handling that a compliance host view hands to its helper.
 */
public interface ComplianceViewInterface {
    void draw(Canvas canvas);

    CharSequence ellipsize(CharSequence text, float maxWidth);

    int getHeightMeasureSpec();

    String getText();

    int getTextColor();

    float getTextSize();

    int getWidthMeasureSpec();

    void onDraw(Canvas canvas, String realText);

    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    boolean onTouchEventFixedText(MotionEvent event);

    void setTextColorRaw(int textColor);

    void setTextSize(float size);

    void setTextSizeRaw(float px);
}
