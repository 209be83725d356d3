package com.vivo.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.view.WindowManager;

import com.vivo.unionsdk.dynamic.client.internal.ClientContextProvider;

import org.json.JSONArray;

public class Helpers {

    /** Maker name that Build.MANUFACTURER carries on the vendor's own phones. */
    private static final String VENDOR = "acme";

    /**
     * The version code of an installed package, or -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null ? info.versionCode : -1;
    }

    /**
     * The version name of an installed package, or "" when it is not installed.
     */
    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // Any failure, including NameNotFoundException, counts as not installed.
            return null;
        }
    }

    /**
     * The game's own version as "versionName_versionCode".
     */
    public static String formatPackageVersion(Context context) {
        String pkg = context.getPackageName();
        // Version "1.2.0" with code 12 gives "1.2.0_12".
        return getAppVersionName(context, pkg) + "_" + getAppVersionCode(context, pkg);
    }

    public static boolean isVivoMobile() {
        // The maker is compared with VENDOR ignoring case, so "ACME" matches too.
        return VENDOR.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when this client code was loaded by another class loader than the app's own, that is
     * from a downloaded plugin.
     */
    public static boolean isDynamicEnv() {
        Context context = ClientContextProvider.getContext();
        // Without a client context the code counts as not dynamic.
        return context != null && context.getClassLoader() != Helpers.class.getClassLoader();
    }

    public static boolean isFullScreen(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        // Only the window flag is read; a full-screen look without FLAG_FULLSCREEN gives false.
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void killCurrentProcess() {
        // The app's own process ends here; nothing after this call runs.
        Process.killProcess(Process.myPid());
    }

    public static void openByBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            LOG.e("Helpers", "openByBrowser", e);
        }
    }

    public static int stringToInt(String value, int defaultValue) {
        // Surrounding spaces are allowed: " 42 " gives 42. Null, "4.2" or a value beyond int range
        // give defaultValue.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long stringToLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Only "true" and "false" (any case) count; anything else gives defaultValue.
     */
    public static boolean stringToBoolean(String value, boolean defaultValue) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Reads a JSON array of numbers such as "[1,2]"; empty or malformed text gives defaultValue.
     */
    public static long[] stringToLongArray(String value, long[] defaultValue) {
        // "[]" is not empty text and gives an empty array, not defaultValue.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        // One element that is not a number makes the whole result defaultValue.
        try {
            JSONArray array = new JSONArray(value);
            long[] result = new long[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getLong(i);
            }
            return result;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
