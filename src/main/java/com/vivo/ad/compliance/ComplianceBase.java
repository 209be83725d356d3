package com.vivo.ad.compliance;

import android.view.MotionEvent;
import android.view.View;

/**
 * Common base of the compliance helpers, bound to the host view they draw for.
 */
public abstract class ComplianceBase {
    /**
     * Fixed at construction, so a helper always draws for this one view.
     */
    protected final View host;

    public ComplianceBase(View host) {
        this.host = host;
    }

    /**
     * Default touch handling of a helper: none. The hosts pass touches to onTouchEventFixedText.
     */
    public void onTouchEvent(MotionEvent event) {
    }
}
