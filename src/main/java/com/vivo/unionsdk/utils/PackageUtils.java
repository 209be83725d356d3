package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            // NameNotFoundException and any other failure give false.
            return false;
        }
    }

    /**
     * A meta-data value of an installed package as text, or null.
     */
    public static String getMetaDataFromApp(Context context, String packageName, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // Non-string values come back as text; an integer 3 becomes "3".
            return String.valueOf(metaData.get(key));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the package declares the meta-data key with a level of at least minLevel.
     */
    public static boolean supportVersion(Context context, String packageName, String key, int minLevel) {
        // A missing or non-numeric value counts as 0. Meta-data "3" with minLevel 2 gives true,
        // and a minLevel of 0 or less is always met.
        return Helpers.stringToInt(getMetaDataFromApp(context, packageName, key), 0) >= minLevel;
    }

    /**
     * A cloned (second-space) app keeps its data under user 999.
     */
    public static boolean isInCloneEnv(Context context) {
        try {
            // For example "/data/user/999/<package>/files".
            return context.getFilesDir().getAbsolutePath().contains("/999/");
        } catch (Exception e) {
            return false;
        }
    }
}
