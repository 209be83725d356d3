package com.vivo.sdkplugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out the play-time limits that the vendor's pages announce: the page's message is shown
 * to the player, and when the limit is reached the game is closed.
 */
public class AntiAddictionManager {

    /**
     * One shared instance, created on first use.
     */
    private static AntiAddictionManager instance;

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    /**
     * @param jsonParams the page's notice, its text under "msg"
     * @param exitGame   true when the game must stop now
     */
    public void handle(final Context context, String jsonParams, final boolean exitGame) throws JSONException {
        // Parsed before anything is posted, so malformed JSON throws to the caller and nothing is
        // shown. A missing "msg" gives an empty string, which shows no toast.
        final String msg = new JSONObject(jsonParams).optString("msg");
        LOG.i("AntiAddictionManager", "handle, exit=" + exitGame);
        // Both steps run on the UI thread, and the message is posted before the process is killed.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                if (exitGame) {
                    Helpers.killCurrentProcess();
                }
            }
        });
    }
}
