/*
 * Checks that CustomMediaListener passes each media callback on to the MediaListener set on it.
 * Calls made with no listener set, or into a listener that throws, must not reach the caller.
 */
package com.vivo.mobilead.unified.base.media;

import static org.junit.Assert.assertEquals;

import com.galbetec.AdTestSupport;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomMediaListenerTest {

    /**
     * The expected log has six entries and no onProgress, so onProgress(1, 2) never shows up in
     * the log.
     */
    private static void playAll(CustomMediaListener l) {
        l.onVideoCached();
        l.onVideoStart();
        l.onVideoPause();
        l.onVideoPlay();
        l.onVideoError(new VivoAdError(1, "e"));
        l.onVideoCompletion();
        l.onProgress(1, 2);
    }

    @Test
    public void forwardsEachCallAndSwallowsListenerExceptions() {
        CustomMediaListener l = new CustomMediaListener();
        // No listener is set yet, so this run only has to complete without an exception.
        playAll(l);
        List<String> log = new ArrayList<>();
        l.setListener(AdTestSupport.rec(MediaListener.class, log));
        playAll(l);
        assertEquals("[onVideoCached(), onVideoStart(), onVideoPause(), onVideoPlay(),"
                + " onVideoError(VivoAdError{code=1, msg='e'}), onVideoCompletion()]", log.toString());
        // The proxy throws on every method, so the test fails if any one of these exceptions
        // escapes playAll.
        l.setListener((MediaListener) java.lang.reflect.Proxy.newProxyInstance(MediaListener.class.getClassLoader(),
                new Class[]{MediaListener.class}, (p, m, a) -> {
                    throw new IllegalStateException(m.getName());
                }));
        playAll(l);
    }
}
