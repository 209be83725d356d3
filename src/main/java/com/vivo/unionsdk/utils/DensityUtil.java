package com.vivo.unionsdk.utils;

import android.content.Context;

/**
 * Converts sizes between dip and pixels with the screen density of the given context.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dip at density 2.75 gives 27.5 + 0.5, so 28
        // px.
        return (int) (dipValue * scale + 0.5f);
    }
}
