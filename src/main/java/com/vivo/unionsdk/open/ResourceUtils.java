package com.vivo.unionsdk.open;

import android.content.Context;

public class ResourceUtils {

    /**
     * Icon for a shortcut that came without one: the game's own icon, or the system default
     * app icon when the game has none. Every title gets the same icon.
     */
    public static int getIconDefaultResId(Context context, String title) {
        // ApplicationInfo.icon is 0 when the manifest sets no icon. The title never changes the
        // result.
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }
}
