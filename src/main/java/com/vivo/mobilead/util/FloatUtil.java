package com.vivo.mobilead.util;

/**
 * Comparison of floating-point values within a small tolerance.
 */
public class FloatUtil {
    private static final double EPSILON = 1e-6;

    /**
     * True when a and b differ by less than 1e-6. Both equal to Double.MAX_VALUE counts as equal,
     * which the "not yet captured" markers rely on.
     */
    public static boolean isEqual(double a, double b) {
        // NaN is never equal to anything, itself included. The tolerance is absolute, not
        // relative.
        return Math.abs(a - b) < EPSILON;
    }
}
