package com.vivo.ad.compliance;

import android.view.MotionEvent;
import android.view.View;

/**
 * Common base of the compliance helpers, bound to the host view they draw for.
 */
public abstract class ComplianceBase {
    protected final View host;

    public ComplianceBase(View host) {
        this.host = host;
    }

    /**
     * Touches the helper does not take itself; nothing more is done with them here.
     */
    public void onTouchEvent(MotionEvent event) {
    }
}
