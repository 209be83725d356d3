package com.vivo.mobilead.unified.base.slide.util;

import android.content.res.Resources;

import com.vivo.advv.vaf.framework.VafContext;

/**
 * dp to pixel conversion for dynamic templates, with the density of the renderer's context, or the
 * system's when there is none.
 */
public class DensityUtil {

    public static float dpToPx(VafContext vafContext, float dp) {
        // A null vafContext or a null inner context falls back to system resources. Unrounded:
        // 10dp at density 2.0 gives 20.0px.
        Resources r = vafContext == null || vafContext.getContext() == null
                ? Resources.getSystem() : vafContext.getContext().getResources();
        return dp * r.getDisplayMetrics().density;
    }
}
