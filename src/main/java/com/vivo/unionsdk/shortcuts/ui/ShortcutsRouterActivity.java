package com.vivo.unionsdk.shortcuts.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.shortcut.DynamicShortcutsUtils;
import com.vivo.unionsdk.utils.Helpers;

import java.util.HashMap;

/**
 * Started by a dynamic shortcut: opens the shortcut's link in the service app when the game
 * center version and the time window still allow it, then closes.
 */
public class ShortcutsRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String linkAddr = getIntent().getStringExtra("linkAddr");
        // The check uses the version of the game center app installed now, not the one the
        // shortcut was made with.
        int versionCode = Helpers.getAppVersionCode(this, "com.vivo.game");
        // Every check must pass; a missing link alone is enough to do nothing.
        if (!TextUtils.isEmpty(linkAddr)
                && DynamicShortcutsUtils.isVersionNotExcluded(versionCode,
                getIntent().getStringExtra("gameCenterVersionExclude"))
                && DynamicShortcutsUtils.isVersionInRange(versionCode,
                getIntent().getStringExtra("gameCenterVersionRange"))
                && DynamicShortcutsUtils.isWithinEffectiveTime(
                getIntent().getLongExtra("effectiveAfter", 0L),
                getIntent().getLongExtra("effectiveBefore", 0L))) {
            JumpUtils.jumpToClientActivity(this, linkAddr, getPackageName(), new HashMap<String, String>());
        }
        // Runs in every case, so this screen never stays open.
        finish();
    }
}
