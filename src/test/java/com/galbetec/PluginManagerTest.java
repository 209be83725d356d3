/*
 * Tests the plugin update flow. Update checks made within one check time reach the server once and
 * report the download. An update that cannot reach its server must still end through
 * onUpdateFinished.
 */
package com.galbetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.galbetec.plugin.AdInitHelper;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.base.PluginUpdater;
import com.vivo.adloadsdk.manager.base.UpdateChecker;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.adloadsdk.server.PluginUpdateServer;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void updateCheckRunsOncePerCheckTimeAndReportsTheDownload() throws Exception {
        AdTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        LightApp.getInstance().init(app, null);
        ReflectionHelpers.setField(AdInitHelper.getInstance(), "application", app);
        PluginUpdateServer server = new PluginUpdateServer();
        PluginDownloader.updateServer = server.url();
        // The server offers version 2 with strategy push-2 and a next-check delay of 3,600,000 ms,
        // which is an hour.
        server.publish(2, 1, "push-2", "p2".getBytes(), 3_600_000);
        long start = System.currentTimeMillis();

        PluginManager.checkUpdateTime();
        // This call comes right after the first; the final count shows it adds no server check.
        PluginManager.checkUpdateTime();
        AdTestSupport.await(() -> AdInitHelper.getInstance().getCheckTime() > start && !PluginInterfaceImpl.REPORTS.isEmpty());
        Map<String, String> download = PluginInterfaceImpl.REPORTS.get(0);
        // Joins event, sv, name, status and strategy into one string, so one assert checks all
        // five: 242, 2, adplugin_2, 1, push-2.
        assertEquals("242 2 adplugin_2 1 push-2", download.get("event") + " " + download.get("dlPluginSv") + " "
                + download.get("dlPluginSvN") + " " + download.get("pluginDlStatus") + " " + download.get("strategyId"));
        assertTrue(AdInitHelper.getInstance().getCheckTime() >= start + 3_600_000);
        // The check time is still an hour ahead, so this call makes no server request.
        PluginManager.checkUpdateTime();
        // The server's next check time lies an hour ahead; let it pass.
        app.getSharedPreferences("galbetec_plugin_update", Context.MODE_PRIVATE).edit().putLong("checkTime", start).commit();
        PluginManager.checkUpdateTime();
        PluginManager.checkUpdateTime();
        // The two calls after the write add exactly one check, for two in all.
        AdTestSupport.await(() -> server.checks() == 2 && AdInitHelper.getInstance().getCheckTime() > start);
        assertEquals(2, server.checks());
        server.stop();
    }

    @Test
    public void failedUpdateCheckWithoutResultCallbackStillEndsTheUpdate() throws Exception {
        AdTestSupport.reset();
        CountDownLatch finished = new CountDownLatch(1);
        UpdateChecker checker = new UpdateChecker() {
            @Override
            public void onUpdateFinished(PluginEntity pluginEntity) {
                finished.countDown();
            }
        };
        // The update server can't be reached.
        new PluginUpdater(checker).startUpdateTask(RuntimeEnvironment.getApplication(), null, 0, checker);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }
}
