package com.vivo.ad.nativead;

import android.content.Context;

import com.vivo.mobilead.unified.base.view.ComplianceButtonInterface;

/**
 * An ad's action button: a FixedText whose compliance helper also handles its background and size
 * changes.
 */
public class NativeAdButton extends FixedText {
    /**
     * This holds the same helper that FixedText stores, typed as the button interface so
     * onSizeChanged can reach it.
     */
    private ComplianceButtonInterface compliance;

    public NativeAdButton(Context context) {
        super(context);
    }

    public void setCompliance(ComplianceButtonInterface compliance) {
        this.compliance = compliance;
        // super.setCompliance stores the helper for measuring, drawing and touches and requests a
        // layout.
        super.setCompliance(compliance);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (compliance != null) {
            // Size changes reach the helper after the view's own handling.
            compliance.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
