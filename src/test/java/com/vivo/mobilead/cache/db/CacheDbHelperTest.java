/*
 * Checks the SQLite store of video cache rows keyed by url. save on an existing url replaces
 * length and mime but keeps the stored time, and updateTime inserts a row for a url it has not
 * seen before.
 */
package com.vivo.mobilead.cache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vivo.mobilead.cache.SourceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Video cache rows in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class CacheDbHelperTest {
    /**
     * A new helper is built for each test and released in tearDown.
     */
    private final CacheDbHelper db = new CacheDbHelper(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        db.release();
    }

    @Test
    public void saveKeepsStoredTimeOfExistingRow() {
        db.save("http://v/1.mp4", new SourceInfo("http://v/1.mp4", 100, "video/mp4", 5));
        // Length and mime change to 2048 and video/webm, but the expected time stays 5, not 99.
        db.save("http://v/1.mp4", new SourceInfo("http://v/1.mp4", 2048, "video/webm", 99));
        assertEquals("SourceInfo{url='http://v/1.mp4', length=2048, mime='video/webm', time=5}",
                db.findByUrl("http://v/1.mp4").toString());
        assertNull(db.findByUrl("http://v/none.mp4"));
    }

    @Test
    public void updateTimeChangesTimeOrInsertsUnknownUrl() {
        // An unknown url makes updateTime return null and insert a row with length 0, an empty
        // mime and the given time.
        assertNull(db.updateTime("http://v/2.mp4", 7));
        assertEquals("SourceInfo{url='http://v/2.mp4', length=0, mime='', time=7}",
                db.findByUrl("http://v/2.mp4").toString());
        db.updateTime("http://v/2.mp4", 8);
        assertEquals(8, db.findByUrl("http://v/2.mp4").time);
    }
}
