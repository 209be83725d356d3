package com.vivo.unionsdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.vivo.unionsdk.webview.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The Android Activity that hosts the SDK's web screen. It is started with String extras (such as
 * "webUrl" and "pageType"), which become the page parameters of the {@link WebActivity} it creates;
 * it forwards back key, permission results and destruction to that screen.
 */
public class UnionActivity extends Activity {

    private BaseActivity screen;

    /**
     * Any extra becomes text with String.valueOf (an int 3 becomes "3"). A null extra stays null
     * among the page parameters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> params = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                params.put(key, value == null ? null : String.valueOf(value));
            }
        }
        // The other callbacks use screen without a null check, so it must be set here.
        screen = new WebActivity(this, params);
        screen.onCreateContent();
    }

    @Override
    public void onBackPressed() {
        // True from the screen means it handled back itself. Only otherwise does the activity's
        // default back run.
        if (!screen.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        screen.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The screen is torn down before the activity's own onDestroy runs.
        screen.onDestroy();
        super.onDestroy();
    }
}
