/*
 * Checks the download API's JSON helpers on null, malformed and merged input. It also checks a
 * permission request whose callback first receives a denial and then a grant.
 */
package com.ss.android.download.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ss.android.download.api.config.oz;
import com.ss.android.download.api.z.f;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The JSON helpers and the permission request of the download API. */
@RunWith(RobolectricTestRunner.class)
public class DownloadApiHelpersTest {

    @Test
    public void jsonHelpersNullAndMergeRules() throws Exception {
        JSONObject a = new JSONObject("{\"n\":\"12\",\"bad\":\"12a\",\"k\":1}");
        JSONObject b = new JSONObject("{\"k\":2,\"m\":3}");
        // A numeric string field reads as 12, while a non-numeric string and a null object both
        // read as 0.
        assertEquals(12, f.u(a, "n"));
        assertEquals(0, f.u(a, "bad"));
        assertEquals(0, f.u((JSONObject) null, "n"));
        assertNull(f.u(a, (JSONObject) null));
        // Merging a, null and b keeps a's key order, lets b's k=2 replace a's k=1 and appends m,
        // with nothing taken from the null argument.
        assertEquals("{\"n\":\"12\",\"bad\":\"12a\",\"k\":2,\"m\":3}", f.u(a, null, b).toString());
        // The empty string and null are passed over, so "b", the first non-empty argument, is
        // returned.
        assertEquals("b", f.u("", null, "b", "c"));
        assertEquals("", f.u((String) null));
        com.ss.android.socialbase.downloader.x.u off = new com.ss.android.socialbase.downloader.x.u(
                new JSONObject("{\"apk_update_handler_enable\":0}"));
        // A config built from null leaves the ttpatch check true, and apk_update_handler_enable
        // set to 0 turns it false.
        assertTrue(f.u(new com.ss.android.socialbase.downloader.x.u(null), "application/ttpatch"));
        assertFalse(f.u(off, "application/ttpatch"));
    }

    @Test
    public void permissionResultDeniedThenGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        com.ss.android.download.api.u.f permissions = new com.ss.android.download.api.u.f();
        String[] camera = {"android.permission.CAMERA"};
        // The camera permission is not granted at first, so the check is false.
        assertFalse(permissions.u(activity, camera[0]));
        permissions.u(activity, camera, new oz() {
            @Override
            public void u() {
                results.add("granted");
            }

            @Override
            public void u(String permission) {
                results.add("denied " + permission);
            }
        });
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. The same callback
        // receives the denial and then the grant, so it stays attached after the first result.
        permissions.u(activity, 1, camera, new int[]{-1});
        permissions.u(activity, 1, camera, new int[]{0});
        assertEquals(List.of("denied android.permission.CAMERA", "granted"), results);
    }
}
