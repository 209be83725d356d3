/*
 * Checks how PluginEntity takes values from JSON, how it derives an apk name from its url, and how
 * ListConverter turns an integer list into JSON text and back. The parse test calls parseJson
 * three times on one entity, so each step starts from the state the step before left.
 */
package com.vivo.adloadsdk.manager.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginEntityTest {

    @Test
    public void parseJsonKeepsFieldsTheJsonLacks() {
        PluginEntity e = new PluginEntity(1, 1, Arrays.asList(1), "p", "u", "m", 1);
        e.nextRequestTime = 99;
        e.setApkFilePath("/data/p.apk");
        List<Integer> nets = e.applyNetTypes;
        // The JSON has no md5, push fields, nextRequestTime or applyNetType, so the assertions
        // below show which fields fall back to defaults and which keep what they held before.
        e.parseJson("{\"pluginSv\":3,\"url\":\"http://h/a.apk\",\"basePlugin\":{\"pluginSv\":2,\"md5\":\"b\"}}");
        // Read in order: pluginSv 3, pluginApiVersion 0, url, an empty md5 in place of the
        // constructor's "m", pushType 0, an empty pushId, then nextRequestTime 99 and apkFilePath,
        // both untouched.
        assertEquals("3 0 http://h/a.apk  0  99 /data/p.apk", e.pluginSv + " " + e.pluginApiVersion + " " + e.url + " " + e.md5
                + " " + e.pushType + " " + e.pushId + " " + e.nextRequestTime + " " + e.apkFilePath);
        assertSame(nets, e.applyNetTypes);
        assertEquals("2 b", e.basePlugin.pluginSv + " " + e.basePlugin.md5);
        // The non-numeric "x" in applyNetType comes back as 0, and a nextRequestTime that is
        // present is read, unlike the first parse.
        e.parseJson("{\"applyNetType\":[0,\"x\"],\"nextRequestTime\":500}");
        assertEquals("[0, 0] 500", e.applyNetTypes + " " + e.nextRequestTime);
        // Truncated JSON still changes the entity: pluginSv ends at 0, not 7 and not the earlier
        // 3.
        e.parseJson("{\"pluginSv\":7, broken");
        assertEquals(0, e.pluginSv);
    }

    @Test
    public void apkNameIsTheUrlFromItsLastSlashWithoutApk() {
        PluginEntity e = new PluginEntity();
        // Only a url ending in ".apk" with a slash after the first character gives a name; ".zip",
        // a slash at index 0 and null all give an empty string.
        String[][] cases = {{"http://h/dl/adplugin_3.apk", "/adplugin_3"}, {"http://h/dl/adplugin_3.zip", ""}, {"/a.apk", ""}, {null, ""}};
        for (String[] c : cases) {
            e.setUrl(c[0]);
            assertEquals(c[1], e.getApkName());
        }
    }

    @Test
    public void listConverterReadsBackTheJsonItWrites() {
        ListConverter c = new ListConverter();
        assertEquals("[3,1,4]", c.convertToDatabaseValue(Arrays.asList(3, 1, 4)));
        assertEquals(Arrays.asList(3, 1, 4), c.convertFromDatabaseValue("[3,1,4]"));
        // Truncated JSON gives an empty list rather than an exception.
        assertTrue(c.convertFromDatabaseValue("[3,").isEmpty());
    }
}
