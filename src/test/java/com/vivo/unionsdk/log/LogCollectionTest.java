/*
 * Tests log collection and upload for the login scene, and the writing of log files. LogCollector
 * keeps lines from chosen tags once login logging is set up, and a flush sends them as a stat
 * keyed "439". A daily record caps uploads at five. LogFileWriter writes lines under
 * Downloads/vivounion after a single header that names the package.
 */
package com.vivo.unionsdk.log;

import static com.vivo.unionsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogCollectionTest {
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

    @Test
    public void logCollectorCollectsByTagAndUploadsAtMostFiveTimesADay() throws Exception {
        // The upload queue is set up before login logging and before any flush.
        LogCollector.initUploadQueue(ctx);
        LogCollector.configureLoginLog(ctx);
        LOG.i("WebActivity", "login page shown");
        LOG.i("OtherTag", "not collected");
        // The UnionManager line is at debug level, but it is collected like the WebActivity line;
        // only OtherTag is left out.
        LOG.d("UnionManager", "common line");
        LogCollector.flushLoginLogs(true, ctx);
        waitFor(() -> server.statsWithKey("439").size() == 1);
        Map<String, String> report = server.statsWithKey("439").get(0);
        String logs = report.get("logs_upload");
        assertTrue(logs.contains("login page shown") && logs.contains("common line"));
        assertFalse(logs.contains("not collected"));
        // The report marks the login scene as "1".
        assertEquals("1", report.get("log_scene"));

        // Six more rounds after the first make seven tries, but the record stops at 5 and the
        // server gets five reports in all.
        for (int i = 0; i < 6; i++) {
            LogCollector.configureLoginLog(ctx);
            LOG.i("WebActivity", "again " + i);
            LogCollector.flushLoginLogs(true, ctx);
        }
        String record = ConfigManager.getInstance(ctx).getUploadRecord();
        assertEquals(5, new JSONObject(record).getInt("count"));
        waitFor(() -> server.statsWithKey("439").size() == 5);
    }

    @Test
    public void logFileWriterWritesItsHeaderOnce() throws Exception {
        // The file's header has to come before the first line written after start.
        LogFileWriter.start();
        LOG.i("FileTag", "first line");
        LOG.e("FileTag", "second line");
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "vivounion");
        waitFor(() -> read(dir).contains("second line"));
        String text = read(dir);
        // The first and last "packageName: " are at the same index, so the header appears once.
        assertEquals(text.indexOf("packageName: " + ctx.getPackageName()),
                text.lastIndexOf("packageName: "));
        assertTrue(text.indexOf("packageName: ") < text.indexOf("I/FileTag: first line"));
        assertTrue(text.contains("E/FileTag: second line"));
    }

    /**
     * Only the first file in the folder is read; a missing folder, an empty folder or a read error
     * gives "", which keeps waitFor polling.
     */
    private static String read(File dir) {
        File[] files = dir.listFiles();
        try {
            return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
