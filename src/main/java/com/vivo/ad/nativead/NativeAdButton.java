package com.vivo.ad.nativead;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.unified.base.view.ComplianceButtonInterface;

/**
 * An ad's action button whose background, text, size and touches are handled by its compliance
 * helper.
 */
public class NativeAdButton extends View {
    private ComplianceButtonInterface compliance;

    public NativeAdButton(Context context) {
        super(context);
    }

    public void setCompliance(ComplianceButtonInterface compliance) {
        this.compliance = compliance;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (compliance == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        compliance.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(compliance.getWidthMeasureSpec(), compliance.getHeightMeasureSpec());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (compliance != null) {
            compliance.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compliance != null) {
            compliance.draw(canvas);
            compliance.onDraw(canvas, compliance.getText());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (compliance != null && compliance.onTouchEventFixedText(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
