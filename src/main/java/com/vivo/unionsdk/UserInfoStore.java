package com.vivo.unionsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's saved state: the last logged-in open id and where the assist view was left.
 */
public class UserInfoStore {

    private static UserInfoStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * Keeps the application context. Only the first caller's context is used, since the instance
     * is shared.
     */
    private UserInfoStore(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("union_user_info", Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }

    public String getLastOpenId() {
        // Empty string until a login was saved.
        return prefs.getString("lastOpenId", "");
    }

    public void saveLastOpenId(String openId) {
        prefs.edit().putString("lastOpenId", openId).apply();
    }

    /**
     * x and y of the assist view; (0, 0) until it was moved.
     */
    public int[] getAssistPosition() {
        return new int[]{prefs.getInt("assistX", 0), prefs.getInt("assistY", 0)};
    }

    public void saveAssistPosition(int x, int y) {
        // Both coordinates go in one edit, so they are written together.
        prefs.edit().putInt("assistX", x).putInt("assistY", y).apply();
    }

    /**
     * The login flag that UnionManager keeps in the default preferences.
     */
    public boolean getLoginState() {
        // Reads the default preferences, not this store's file. The key must match the one
        // UnionManager writes.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.vivo.unionsdk.IS_LOGIN", false);
    }
}
