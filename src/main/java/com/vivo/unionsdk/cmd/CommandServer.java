package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The per-package records that processes other than the one that ran init read: each game
 * package's app type, saved when its init starts.
 */
public class CommandServer {

    private static CommandServer instance;

    private final SharedPreferences prefs;

    private CommandServer(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("union_command_server",
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used.
     */
    public static synchronized CommandServer getInstance(Context context) {
        if (instance == null) {
            instance = new CommandServer(context);
        }
        return instance;
    }

    /**
     * One entry per package, replaced on each init.
     */
    public void saveAppType(String pkgName, int appType) {
        prefs.edit().putInt(pkgName, appType).apply();
    }

    /**
     * -1 for a package that never ran init.
     */
    public int getAppType(String pkgName) {
        return prefs.getInt(pkgName, -1);
    }
}
