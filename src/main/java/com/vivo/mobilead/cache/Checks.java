/*
 * Throws a NullPointerException with no message for a null argument; checkAllNotNull checks in
 * order and stops at the first null.
 */
package com.vivo.mobilead.cache;

/**
 * Argument checks of the video cache.
 */
public class Checks {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    public static void checkAllNotNull(Object... objects) {
        for (Object object : objects) {
            checkNotNull(object);
        }
    }
}
