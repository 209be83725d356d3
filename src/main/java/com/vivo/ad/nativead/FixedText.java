package com.vivo.ad.nativead;

import android.content.Context;
import android.graphics.Canvas;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.mobilead.unified.base.view.ComplianceViewInterface;

/**
 * A view whose text is measured, drawn and touched through its compliance helper. size and color
 * are the values set on the host (0 for none) that the helper takes over when it is created.
 */
public class FixedText extends View {
    public float size;
    public int color;
    private ComplianceViewInterface compliance;

    public FixedText(Context context) {
        super(context);
    }

    public void setCompliance(ComplianceViewInterface compliance) {
        this.compliance = compliance;
        // Measuring and drawing both go through the helper, so a new helper needs a fresh layout
        // pass and a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (compliance == null) {
            // Without a helper, the view measures as a plain View.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        compliance.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The helper's getWidthMeasureSpec and getHeightMeasureSpec become the measured width and
        // height directly.
        setMeasuredDimension(compliance.getWidthMeasureSpec(), compliance.getHeightMeasureSpec());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compliance != null) {
            // draw comes before onDraw with the text, so the text is painted on top. Without a
            // helper, nothing is drawn.
            compliance.draw(canvas);
            compliance.onDraw(canvas, compliance.getText());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch that the helper consumes stops here. All other touches get the default View
        // handling.
        if (compliance != null && compliance.onTouchEventFixedText(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A link inside the text; the compliance helper clicks it when a touch lands on it.
     */
    public abstract static class CustomClickableSpan extends ClickableSpan {
    }
}
