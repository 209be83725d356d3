package com.vivo.mobilead.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion with the context's display density, or the system's when context is
 * null.
 */
public class DensityUtils {

    private static float density(Context context) {
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        return r.getDisplayMetrics().density;
    }

    /** Rounded pixel size of dp. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive sizes half up: 7dp at density 1.5 is 10.5, giving 11.
        // Negative sizes truncate toward zero.
        return (int) (dp * density(context) + 0.5f);
    }

    /** Unrounded pixel size of dp. */
    public static float dp2px(Context context, float dp) {
        return dp * density(context);
    }
}
