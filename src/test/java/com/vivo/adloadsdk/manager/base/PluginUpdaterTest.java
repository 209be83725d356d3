/*
 * Runs single PluginUpdater tasks against a local PluginUpdateServer and checks what PluginManager
 * holds afterwards. setUp points PluginDownloader's static update address at the fresh server and
 * initialises the manager. entity seeds an existing plugin record, and update runs one task and
 * blocks until it reports back. The cases are a new version, an installed version that is already
 * current, a download whose md5 does not match, and a check with nothing published.
 */
package com.vivo.adloadsdk.manager.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galbetec.AdTestSupport;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.adloadsdk.server.PluginUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] file = "plugin build".getBytes();
    private PluginUpdateServer server;
    private PluginManager manager;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        server = new PluginUpdateServer();
        // The address is a static field, so it is set again for each test's new server.
        PluginDownloader.updateServer = server.url();
        manager = PluginManager.getInstance();
        manager.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one update task for the plugin version in use and waits until it has finished. */
    private void update(int sv, UpdateCallback resultCallback) throws Exception {
        // A count of 1 means whichever runs first, the finish callback or the result callback,
        // releases the wait.
        CountDownLatch done = new CountDownLatch(1);
        UpdateChecker checker = new UpdateChecker() {
            @Override
            public void onUpdateFinished(PluginEntity pluginEntity) {
                done.countDown();
            }
        };
        // The same checker is passed both to the constructor and as the last argument.
        new PluginUpdater(checker).startUpdateTask(app, (p, force) -> {
            resultCallback.onResult(p, force);
            done.countDown();
        }, sv, checker);
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private PluginEntity entity(int sv, int status) {
        // Only the version and status vary per call, and the url and md5 given here are the values
        // the same-version test expects to see replaced.
        PluginEntity e = new PluginEntity(sv, 1, null, "old", "http://old/p.apk", "00", 0);
        e.status = status;
        manager.addPlugin(e);
        return e;
    }

    @Test
    public void newPluginIsDownloadedCheckedAndInstalled() throws Exception {
        server.publish(4, 2, "push-4", file, 60_000);
        update(0, null);
        PluginEntity p = manager.getPluginMap().get(4);
        // The published bytes are stored unchanged, with their push id, and the entry becomes the
        // newest plugin.
        assertEquals(PluginManager.STATUS_INSTALLED, p.status);
        assertArrayEquals(file, Files.readAllBytes(new File(p.getApkFilePath()).toPath()));
        assertEquals("push-4", p.pushId);
        assertEquals(p, manager.getNewestPlugin());
    }

    @Test
    public void installedPluginOfSameVersionOnlyGetsNewPushAndFileInfo() throws Exception {
        PluginEntity old = entity(5, 2);
        server.publish(5, 2, "push-5", file, 60_000);
        // Same version as the installed entry: nothing is downloaded, yet the entry's push id, md5
        // and url take the published values.
        update(5, null);
        assertEquals(0, server.downloads());
        assertEquals("push-5", old.pushId);
        // The expected md5 comes from a temporary file holding the same bytes as the published
        // one.
        assertEquals(PluginDownloader.md5(write()), old.md5);
        assertEquals(server.url() + "/plugin/file/adplugin_5.apk", old.url);
    }

    @Test
    public void fileNotMatchingMd5RemovesSameVersionEntry() throws Exception {
        entity(6, 0);
        // The file's content does not match this published md5, so it is downloaded once and the
        // existing version 6 entry is removed.
        server.publish(6, 2, "push-6", file, "0123456789abcdef0123456789abcdef", 60_000);
        update(0, null);
        assertEquals(1, server.downloads());
        assertFalse(manager.getPluginMap().containsKey(6));
    }

    @Test
    public void unansweredCheckReportsNoPlugin() throws Exception {
        String[] result = new String[1];
        // With nothing published, the result callback gets a null plugin and force false.
        update(0, (p, force) -> result[0] = p + " " + force);
        assertEquals("null false", result[0]);
        assertNull(manager.getNewestPlugin());
    }

    private File write() throws Exception {
        File f = File.createTempFile("plugin", ".apk");
        Files.write(f.toPath(), file);
        return f;
    }
}
