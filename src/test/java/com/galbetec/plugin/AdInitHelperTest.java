/*
 * Tests AdInitHelper.init3 in local mode, with a loaded plugin, and with plugins that cannot be
 * used. Each test checks both the callback calls, which a proxy listener records, and the reports
 * gathered in PluginInterfaceImpl.REPORTS. Every test starts from reset, so reports and plugin
 * state are new each time.
 */
package com.galbetec.plugin;

import static com.galbetec.AdTestSupport.rec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galbetec.AdTestSupport;
import com.galbetec.PluginManager;
import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdInitHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each callback call as "name(args)" in calls, in order.
     */
    private final VInitCallback callback = rec(VInitCallback.class, calls);

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
    }

    private static VAdConfig config(String mediaId) {
        return new VAdConfig.Builder().setMediaId(mediaId).build();
    }

    /** The reports so far, sorted by key and without the load time. */
    private static String reports() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : PluginInterfaceImpl.REPORTS) {
            // TreeMap orders the keys, so the text is stable; loadTime is removed so the expected
            // text does not depend on timing.
            Map<String, String> m = new TreeMap<>(r);
            m.remove("loadTime");
            out.add(m);
        }
        return out.toString();
    }

    @Test
    public void localInitReportsLoadThenFlushesCachedEventOnceAndRepeatsOnlyTheCallback() {
        // Two init calls with no plugin loaded. Both reach the callback, but load report 244 and
        // cached event 243 are sent only once, with plugin version 0.
        AdInitHelper.getInstance().init3(app, config("m-1"), "", true, callback);
        AdInitHelper.getInstance().init3(app, config("m-1"), "", true, callback);
        assertEquals("[suceess(), suceess()]", calls.toString());
        assertEquals("[{event=244, pluginApiVersion=0, pluginLoadStatus=1, pluginSv=0, pluginSvN=null, strategyId=null},"
                + " {event=243, pluginMode=0, pluginSv=0}]", reports());
    }

    @Test
    public void failedInitReachesCallerAndNextCallTriesAgain() {
        // An empty media id fails with code 402111 before any report is sent.
        AdInitHelper.getInstance().init3(app, config(""), "", true, callback);
        assertEquals("[failed(VivoAdError{code=402111, msg='mediaId is empty'})]", calls.toString());
        assertEquals("[]", reports());
        // The failure leaves init undone, so the next call with a valid id runs init again.
        AdInitHelper.getInstance().init3(app, config("m-1"), "", true, callback);
        assertEquals("suceess()", calls.get(1));
        // Event 243 cached by both attempts is sent once.
        assertEquals(1, reports().split("event=243").length - 1);
    }

    @Test
    public void pluginModeInitReachesThePluginEntryAndRegistersItsResources() throws Exception {
        // Loads plugin version 5, so reports carry sv 5, name adplugin_5 and strategy push-5.
        AdTestSupport.loadPlugin(app, 5);
        AdInitHelper.getInstance().init3(app, config("m-1"), "http://test", true, callback);
        assertEquals("[suceess()]", calls.toString());
        assertTrue(PluginManager.isPluginEnabled());
        // The AdPlugin log lines show, in order, the context, the test server address, the privacy
        // choice and init with the media id.
        List<String> told = ShadowLog.getLogsForTag("AdPlugin").stream().map(i -> i.msg).collect(Collectors.toList());
        assertEquals("[registerPluginContext PluginApplication of " + app.getPackageName() + ", useTestServer http://test,"
                + " setAgreePrivacyStrategy true, init m-1]", told.toString());
        // In plugin mode the reports carry pluginApiVersion 3 and pluginMode 1.
        assertEquals("[{event=244, pluginApiVersion=3, pluginLoadStatus=1, pluginSv=5, pluginSvN=adplugin_5, strategyId=push-5},"
                + " {event=243, pluginMode=1, pluginSv=5}]", reports());
    }

    @Test
    public void pluginModeWithoutManagerClassFallsBackToLocalInit() throws Exception {
        AdTestSupport.loadPlugin(app, 4);
        // A plugin file whose loader gives none of the plugin's classes.
        ReflectionHelpers.setField(LightApp.getInstance(), "pluginClassLoader", new ClassLoader(null) {});
        AdInitHelper.getInstance().init3(app, config("m-1"), "http://test", true, callback);
        assertEquals("[suceess()]", calls.toString());
        // The plugin file loaded, so 244 and 243 are reported in plugin mode. A second 244 with
        // status -1 then names the class that could not be loaded, and init still succeeds locally
        // with plugin mode turned off.
        assertFalse(PluginManager.isPluginEnabled());
        assertEquals("[{event=244, pluginApiVersion=3, pluginLoadStatus=1, pluginSv=4, pluginSvN=adplugin_4, strategyId=push-4},"
                + " {event=243, pluginMode=1, pluginSv=4},"
                + " {event=244, pluginApiVersion=3, pluginLoadStatus=-1, pluginSv=4, pluginSvN=adplugin_4,"
                + " reason=loadPluginClass com.vivo.mobilead.manager.GalbeTecManagerPlugin error, strategyId=push-4}]", reports());
    }

    /** A plugin entry whose init fails. */
    public static class FailingPlugin {
        /**
         * The test's class loader returns this class for every name, so these methods take the
         * place of the plugin entry's.
         */
        public static FailingPlugin getInstance() {
            return new FailingPlugin();
        }

        public void setAgreePrivacyStrategy(boolean agree) {
        }

        public void init(Application application, VAdConfig config, VInitCallback callback) {
            // Fails through the callback instead of throwing, with the no-media-id code.
            callback.failed(new VivoAdError(VivoAdError.NO_MEDIA_ID, "plugin init failed"));
        }
    }

    @Test
    public void pluginInitFailureFallsBackToLocalInitThatCompletesInit() throws Exception {
        AdTestSupport.loadPlugin(app, 6);
        ReflectionHelpers.setField(LightApp.getInstance(), "pluginClassLoader", new ClassLoader(null) {
            @Override
            public Class<?> loadClass(String name) {
                return FailingPlugin.class;
            }
        });
        AdInitHelper.getInstance().init3(app, config("m-1"), "", true, callback);
        // Both calls succeed: the first through the local fallback after the plugin's init fails,
        // and the second adds no further reports.
        AdInitHelper.getInstance().init3(app, config("m-1"), "", true, callback);
        assertEquals("[suceess(), suceess()]", calls.toString());
        assertFalse(PluginManager.isPluginEnabled());
        // The failed plugin init turns plugin mode off, and its 244 report gives the reason init
        // plugin error.
        assertEquals("[{event=244, pluginApiVersion=3, pluginLoadStatus=1, pluginSv=6, pluginSvN=adplugin_6, strategyId=push-6},"
                + " {event=243, pluginMode=1, pluginSv=6},"
                + " {event=244, pluginApiVersion=3, pluginLoadStatus=-1, pluginSv=6, pluginSvN=adplugin_6,"
                + " reason=init plugin error, strategyId=push-6}]", reports());
    }
}
