package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages of the vendor's service app: by page type through a JumpCommand, or by a
 * vivounion:// link started as an activity of that app.
 */
public class JumpUtils {

    private static final String CLIENT_PKG = "com.vivo.sdkplugin";

    /**
     * This goes as a command instead of an activity start, so a null activity is still sent.
     */
    public static void jumpTo(Activity activity, int jumpType, String pkgName, Map<String, String> params) {
        CommandClient.getInstance().sendCommandToServer(pkgName,
                new JumpCommand(activity, jumpType, params));
    }

    /**
     * The params are appended to the link.
     */
    public static void jumpTo(Activity activity, String schemeUrl, String pkgName, Map<String, String> params) {
        // Each entry is appended as an encoded query parameter. For example, {a=1} on a link with
        // no query adds ?a=1.
        Uri.Builder builder = Uri.parse(schemeUrl).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The same params are passed on, so they reach the service app both in the link and as
        // extras.
        jumpToClientActivity(activity, builder.build().toString(), pkgName, params);
    }

    /**
     * The params also go along as extras. Nothing happens without an activity or when the
     * service app is missing.
     */
    public static boolean jumpToClientActivity(Activity activity, String url, String pkgName,
                                               Map<String, String> params) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is limited to the service app's package, so no other app can handle the link.
        intent.setPackage(CLIENT_PKG);
        intent.putExtra("pkgName", pkgName);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        try {
            // When the service app is missing, startActivity throws ActivityNotFoundException and
            // false is returned.
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * A page the user must see (1005 is the account-frozen page); the link asks the app to
     * install itself when missing.
     */
    public static void jumpToForceClient(Activity activity, int jumpType, String pkgName,
                                         Map<String, String> params) {
        // A caller's map is changed in place and keeps the j_type and forceInstall entries
        // afterwards.
        Map<String, String> map = params != null ? params : new HashMap<String, String>();
        map.put("j_type", String.valueOf(jumpType));
        map.put("forceInstall", String.valueOf(true));
        jumpTo(activity, "vivounion://union.vivo.com/openjump", pkgName, map);
    }
}
