/*
 * Converts each colour from sRGB to CIELAB through linear light and XYZ, then combines the two Lab
 * triples with the CIEDE2000 formula; only colorDifferenceCIEDE2000 is public and the other
 * methods are its steps.
 */
package com.vivo.mobilead.utils;

import android.graphics.Color;

/**
 * Colour arithmetic for the compliance views.
 */
public class ColorUtils {

    /**
     * CIEDE2000 colour difference of two ARGB colours (alpha ignored), computed in CIELAB under
     * the D65 white point from sRGB. 0 means identical; black against white is about 100.
     */
    public static double colorDifferenceCIEDE2000(int color1, int color2) {
        double[] lab1 = toLab(color1);
        double[] lab2 = toLab(color2);
        return deltaE2000(lab1[0], lab1[1], lab1[2], lab2[0], lab2[1], lab2[2]);
    }

    private static double deltaE2000(double l1, double a1, double b1, double l2, double a2, double b2) {
        double c1 = Math.hypot(a1, b1);
        double c2 = Math.hypot(a2, b2);
        double cBar7 = Math.pow((c1 + c2) / 2, 7);
        // g rescales a* by up to 1.5 for low-chroma pairs and tends to 0 as the mean chroma grows
        // well past 25.
        double g = 0.5 * (1 - Math.sqrt(cBar7 / (cBar7 + Math.pow(25, 7))));
        double a1p = (1 + g) * a1;
        double a2p = (1 + g) * a2;
        double c1p = Math.hypot(a1p, b1);
        double c2p = Math.hypot(a2p, b2);
        double h1p = hueDegrees(b1, a1p);
        double h2p = hueDegrees(b2, a2p);

        double dLp = l2 - l1;
        double dCp = c2p - c1p;
        double dhp = 0;
        // When either chroma is zero the hue is undefined, so the hue difference stays 0.
        if (c1p * c2p != 0) {
            dhp = h2p - h1p;
            // Takes the shorter way round the circle, e.g. h1 350 and h2 10 give 20 rather than
            // -340.
            if (dhp > 180) {
                dhp -= 360;
            } else if (dhp < -180) {
                dhp += 360;
            }
        }
        double dHp = 2 * Math.sqrt(c1p * c2p) * Math.sin(Math.toRadians(dhp / 2));

        double lBarP = (l1 + l2) / 2;
        double cBarP = (c1p + c2p) / 2;
        // A zero chroma gets hue 0 from hueDegrees, so this plain sum is then the other colour's
        // hue.
        double hBarP = h1p + h2p;
        if (c1p * c2p != 0) {
            // The mean hue follows the shorter arc too: 350 and 10 differ by 340 and their sum 360
            // is not below 360, so hBarP is (360 - 360) / 2 = 0.
            if (Math.abs(h1p - h2p) <= 180) {
                hBarP = (h1p + h2p) / 2;
            } else if (h1p + h2p < 360) {
                hBarP = (h1p + h2p + 360) / 2;
            } else {
                hBarP = (h1p + h2p - 360) / 2;
            }
        }
        double t = 1 - 0.17 * Math.cos(Math.toRadians(hBarP - 30))
                + 0.24 * Math.cos(Math.toRadians(2 * hBarP))
                + 0.32 * Math.cos(Math.toRadians(3 * hBarP + 6))
                - 0.20 * Math.cos(Math.toRadians(4 * hBarP - 63));
        double dTheta = 30 * Math.exp(-Math.pow((hBarP - 275) / 25, 2));
        double cBarP7 = Math.pow(cBarP, 7);
        double rc = 2 * Math.sqrt(cBarP7 / (cBarP7 + Math.pow(25, 7)));
        double lm = (lBarP - 50) * (lBarP - 50);
        double sl = 1 + 0.015 * lm / Math.sqrt(20 + lm);
        double sc = 1 + 0.045 * cBarP;
        double sh = 1 + 0.015 * cBarP * t;
        double rt = -Math.sin(Math.toRadians(2 * dTheta)) * rc;

        double fl = dLp / sl;
        double fc = dCp / sc;
        double fh = dHp / sh;
        // rt is largest near a mean hue of 275, where dTheta peaks, and couples the chroma and hue
        // terms.
        return Math.sqrt(fl * fl + fc * fc + fh * fh + rt * fc * fh);
    }

    private static double hueDegrees(double b, double a) {
        if (a == 0 && b == 0) {
            return 0;
        }
        double h = Math.toDegrees(Math.atan2(b, a));
        // atan2 gives -180 to 180 degrees; negatives are shifted, e.g. a 0 and b -1 give -90, then
        // 270.
        return h < 0 ? h + 360 : h;
    }

    private static double[] toLab(int color) {
        double r = linear(Color.red(color));
        double g = linear(Color.green(color));
        double b = linear(Color.blue(color));
        // Dividing by the white point's X and Z makes white come out at 1: r = g = b = 1 gives x =
        // y = z ≈ 1, so L = 100 and a, b ≈ 0.
        double x = (0.4124564 * r + 0.3575761 * g + 0.1804375 * b) / 0.95047;
        double y = 0.2126729 * r + 0.7151522 * g + 0.0721750 * b;
        double z = (0.0193339 * r + 0.1191920 * g + 0.9503041 * b) / 1.08883;
        double fx = labF(x);
        double fy = labF(y);
        double fz = labF(z);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        // Undoes the sRGB transfer curve: 255 maps to 1 and 0 maps to 0.
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        double d = 6.0 / 29;
        // Below (6/29)³ a straight line replaces the cube root; black has t = 0, so f = 4/29 and L
        // = 116·4/29 − 16 = 0.
        return t > d * d * d ? Math.cbrt(t) : t / (3 * d * d) + 4.0 / 29;
    }
}
