/*
 * Drives UpgradeChecker and PluginDownloader against a local UnionServers that is started for each
 * test and stopped after it. check() waits for the callback to deliver an offer. expectNone waits
 * for the checker's log line that says why nothing is offered. download() waits until the server
 * holds a given number of plugin_install reports. Singletons are reset first so that saved config
 * and installed plugin info do not carry over between tests.
 */
package com.vivo.unionsdk.upgrade.request;

import static com.vivo.unionsdk.TestSupport.waitFor;
import static com.vivo.unionsdk.TestSupport.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.plugin.version.InstalledPluginInfo;
import com.vivo.unionsdk.plugin.version.PluginManager;
import com.vivo.unionsdk.plugin.version.upgrade.model.UpgradeEntity;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * The log tag the checker writes under, which waitForLog reads.
     */
    private static final String TAG = "CheckUpgradeRequest";
    private Context ctx;
    private UnionServers server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
        server = UnionServers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private UpgradeEntity check() throws Exception {
        AtomicReference<UpgradeEntity> got = new AtomicReference<>();
        UpgradeChecker.checkUpgrade(ctx, got::set);
        // This waits until an offer arrives, so call it only when the server publishes a newer
        // version; otherwise use expectNone.
        waitFor(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void checkUpgradeOffersOnlyANewerUnrevokedVersion() throws Exception {
        expectNone("no update version");

        server.publishPlugin(3, "3.0", "plugin three".getBytes());
        UpgradeEntity entity = check();
        assertEquals(3, entity.version);
        assertTrue(entity.downloadUrl.endsWith("/plugin/3.0"));

        // Revoked versions are a comma-separated list, and listing 3.0 withdraws the offer.
        ConfigManager.getInstance(ctx).saveValue("revokedVersions", "2.0,3.0");
        expectNone("version is revoked");
    }

    /** The check ends with this log line and offers nothing. */
    private void expectNone(String log) throws Exception {
        AtomicReference<UpgradeEntity> got = new AtomicReference<>();
        UpgradeChecker.checkUpgrade(ctx, got::set);
        waitForLog(TAG, log);
        assertNull(got.get());
    }

    /** The download path's archive holds this API_VERSION meta-data (none when 0). */
    private void archive(String versionName, int apiVersion) {
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        if (apiVersion != 0) {
            info.applicationInfo.metaData.putInt("API_VERSION", apiVersion);
        }
        // The path must be the downloader's target, files/vivounionsdk_update/download/ver_ plus
        // the version name. Only then does the package manager answer with this meta-data.
        shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(ctx.getFilesDir().getAbsolutePath()
                + "/vivounionsdk_update/download/ver_" + versionName, info);
    }

    private Map<String, String> download(UpgradeEntity entity, int reports) throws Exception {
        PluginDownloader.downloadPlugin(ctx, entity);
        // Reports pile up over the test, so reports is the running count and the newest report
        // sits at reports - 1.
        waitFor(() -> server.statsWithKey("plugin_install").size() == reports);
        return server.statsWithKey("plugin_install").get(reports - 1);
    }

    @Test
    public void downloaderInstallsOnlyAFileWhoseMd5AndApiVersionMatch() throws Exception {
        server.publishPlugin(3, "3.0", "plugin three".getBytes());
        archive("3.0", 2);
        UpgradeEntity entity = check();
        // A wrong md5 makes the download report errorCode 4.
        entity.fileMd5 = "0123";
        assertEquals("4", download(entity, 1).get("errorCode"));
        archive("3.0", 0);
        // The md5 now matches but the archive has no API_VERSION, which gives errorCode 2. Nothing
        // is installed and the downloaded file is deleted.
        assertEquals("2", download(check(), 2).get("errorCode"));
        assertNull(PluginManager.getInstance(ctx).getInstalledInfo());
        assertFalse(new File(ctx.getFilesDir(), "vivounionsdk_update/download/ver_3.0").exists());

        archive("3.0", 2);
        // With API_VERSION 2 the install reports result 0. It records version 3, API version 2 and
        // the SHA-256 of the installed file.
        Map<String, String> ok = download(check(), 3);
        assertEquals("0", ok.get("result"));
        InstalledPluginInfo installed = PluginManager.getInstance(ctx).getInstalledInfo();
        assertEquals(3, installed.version);
        assertEquals(2, installed.apiVersion);
        assertEquals(FileUtils.digest(new File(installed.filePath), "SHA-256"), installed.sha256);
        // Version 3 is now installed, so the same server version is no longer offered.
        expectNone("now version bigger than server");
    }
}
