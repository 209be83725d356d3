/*
 * Checks two things. filterShortcuts removes, in place and keeping their order, the shortcuts
 * whose game center version or time window does not fit. shouldInterceptRequest compares a stored
 * contextMenuInterval against the time of the last config update.
 */
package com.vivo.unionsdk.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.config.RemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicShortcutsUtilsTest {

    private static ShortcutItem item(String id, String range, String exclude, long after, long before) {
        ShortcutItem item = new ShortcutItem();
        item.setId(id);
        item.setVersionRange(range);
        item.setVersionExclude(exclude);
        item.setEffectiveAfter(after);
        item.setEffectiveBefore(before);
        return item;
    }

    @Test
    public void filterKeepsShortcutsForTheInstalledGameCenter() {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.vivo.game";
        gameCenter.versionCode = 150;
        gameCenter.applicationInfo = new ApplicationInfo();
        gameCenter.applicationInfo.packageName = "com.vivo.game";
        // Installs the game center as version 150, the value that every range and exclusion below
        // is matched against.
        shadowOf(ctx.getPackageManager()).installPackage(gameCenter);
        long now = System.currentTimeMillis();
        List<ShortcutItem> items = new ArrayList<>();
        // Traced at version 150: inRange fits 100 to 200 and its time window, so it stays.
        // excluded falls in 140 to 150 and is dropped. tooOld fails "160". upperOnly gives only an
        // upper bound of 999, and 1500 does not exclude it. expired ended before now. noEnd shows
        // that an end time of 0 counts as expired, not open. badRange cannot be parsed and is
        // kept.
        items.add(item("inRange", "100, 200", "", now - 1000, now + 60000));
        items.add(item("excluded", "", "140, 150", 0, now + 60000));
        items.add(item("tooOld", "160", null, 0, now + 60000));
        items.add(item("upperOnly", ",999", "1500", 0, now + 60000));
        items.add(item("expired", null, null, 0, now - 1));
        items.add(item("noEnd", null, null, 0, 0));
        items.add(item("badRange", "abc", null, 0, now + 60000));
        DynamicShortcutsUtils.filterShortcuts(ctx, items);
        assertEquals(3, items.size());
        assertEquals("inRange", items.get(0).getId());
        assertEquals("upperOnly", items.get(1).getId());
        assertEquals("badRange", items.get(2).getId());
    }

    @Test
    public void requestsWaitForTheContextMenuInterval() {
        TestSupport.resetSingletons();
        Context ctx = RuntimeEnvironment.getApplication();
        RemoteConfig.getInstance().init(ctx);
        // Sets the last config update to 30 minutes ago. With no interval stored the request is
        // held. A stored "20" lets it through, and so does the unparsable "x".
        ConfigManager.getInstance(ctx).setLastUpdateTime(System.currentTimeMillis() - 30 * 60000);
        assertTrue(DynamicShortcutsUtils.shouldInterceptRequest(ctx));
        new ConfigStore(ctx).put("contextMenuInterval", "20");
        assertFalse(DynamicShortcutsUtils.shouldInterceptRequest(ctx));
        new ConfigStore(ctx).put("contextMenuInterval", "x");
        assertFalse(DynamicShortcutsUtils.shouldInterceptRequest(ctx));
    }
}
