/*
 * Checks that, with the safety check on, a plugin file whose content no longer matches its record
 * is deleted rather than loaded. LightApp then stays out of plugin mode, cannot load a plugin
 * class and drops plugin 8 from PluginManager. It reports one event to the recording DataReporter
 * with code 243 and the reason "md5 mismatch 8".
 */
package com.vivo.adloadsdk;

import static com.galbetec.AdTestSupport.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galbetec.AdTestSupport;
import com.vivo.adloadsdk.datareporter.DataReporter;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

    @Test
    public void changedPluginFileIsRemovedInsteadOfLoaded() throws Exception {
        AdTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        PluginEntity e = AdTestSupport.installPlugin(app, 8);
        // Overwriting the installed apk makes its md5 differ from the one the reason string refers
        // to.
        Files.write(new File(e.getApkFilePath()).toPath(), "changed".getBytes());
        List<String> events = new ArrayList<>();
        // Set before init, so init runs with the check on.
        LightApp.getInstance().setOpenSafetyCheck(true);
        LightApp.getInstance().init(app, rec(DataReporter.class, events));
        assertFalse(LightApp.getInstance().isPluginMode());
        assertNull(LightApp.getInstance().loadPluginClass(app, "com.vivo.mobilead.util.VADLog"));
        assertFalse(new File(e.getApkFilePath()).exists());
        assertNull(PluginManager.getInstance().getPluginMap().get(8));
        assertEquals(1, events.size());
        for (String part : new String[]{"report(243,{", "reason=md5 mismatch 8", "pluginSv=0", "pluginMode=0"}) {
            assertTrue(events.get(0).contains(part));
        }
    }
}
