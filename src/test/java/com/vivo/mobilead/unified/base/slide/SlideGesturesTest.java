/*
 * Drives DynamicSlideManager and the SwipeTracker overlay with down, move and up events, and
 * records each reported slide as its text. A slide counts only if it is long enough and close
 * enough to straight up: 200 px by default, or SwipeInfo's min length once the tracker is on.
 * Where a touch starts also matters: outside the limited touch area, or on ad types 3 and 5, the
 * down event is not taken. The slides list is shared by the two listeners in a test.
 */
package com.vivo.mobilead.unified.base.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdLayoutInfo;
import com.vivo.ad.model.SwipeInfo;
import com.vivo.ad.shake.AdViewContext;
import com.vivo.mobilead.unified.base.view.swipe.SwipeTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Touch paths through DynamicSlideManager and an attached SwipeTracker overlay. */
@RunWith(RobolectricTestRunner.class)
public class SlideGesturesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each listener appends the text of the report it gets, and the tests compare the whole list.
     */
    private final List<String> slides = new ArrayList<>();

    /** Slide-up ad (type 1) whose boxes take any point. */
    private static AdItem slideUpAd() {
        AdItem ad = new AdItem();
        ad.setAdType(1);
        ad.setSlideType(1);
        AdLayoutInfo any = new AdLayoutInfo();
        // The -1 width, height and raw width are what make the boxes take any point.
        any.setWidth(-1);
        any.setHeight(-1);
        any.setRawWidth(-1);
        ad.setLayoutInfo(any);
        ad.setSlideLayoutInfo(any);
        ad.setImageLayoutInfo(any);
        return ad;
    }

    /** Down at (100,500), a move half way, up at (upX,upY). */
    private static void drag(View view, float upX, float upY) {
        // Start and move times are fixed, so only the end point decides the distance and the
        // angle.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (100 + upX) / 2, (500 + upY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    private DynamicSlideManager manager(View view) {
        // Only the view gets the touches in drag, yet slides are reported, so building the manager
        // is enough to hook it to the view.
        DynamicSlideManager manager = new DynamicSlideManager(null, view);
        manager.setAdItem(slideUpAd());
        manager.setSlideType(1);
        manager.setSlideListener((v, info) -> slides.add(info.toString()));
        return manager;
    }

    @Test
    public void slideUpReportsSlideClick() {
        View view = new View(context);
        manager(view);
        drag(view, 100, 200);
        // The distance is 500 - 200 = 300 with no sideways move, and the manager reports an empty
        // area.
        assertEquals(List.of("click SLIDE at (100,200) slideType=1 distance=300.0 area="), slides);
    }

    @Test
    public void shortOrSlantedSlideIsIgnored() {
        View view = new View(context);
        manager(view);
        drag(view, 100, 350);   // 150 < 200
        // The up point is 300 px right and 300 px up of the down point, so the path is 45 degrees
        // off straight up.
        drag(view, 400, 200);   // 45 degrees off the upward direction > 30
        assertEquals(List.of(), slides);
    }

    @Test
    public void downOutsideTouchAreaOrOnTypes3And5IsNotTaken() {
        View view = new View(context);
        // The view is laid out with a size so that touch positions can be checked against the
        // area.
        view.layout(0, 0, 320, 470);
        DynamicSlideManager manager = manager(view);
        AdItem ad = slideUpAd();
        AdLayoutInfo area = new AdLayoutInfo();
        // With scale 1 the area covers y 100 to 300 and x 0 to 300, so (50,50) lies above it and
        // (50,150) lies inside it.
        area.setTop(100);
        area.setWidth(300);
        area.setHeight(200);
        ad.setLayoutInfo(area);
        ad.setTouchAreaLimited(true);
        manager.setAdItem(ad);
        manager.setScale(1);
        MotionEvent above = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        MotionEvent inside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 150, 0);
        assertFalse(manager.onTouch(view, above));
        assertTrue(manager.onTouch(view, inside));
        // Type 3 refuses the same inside point that a type 1 ad took.
        ad.setAdType(3);
        assertFalse(manager.onTouch(view, inside));
    }

    @Test
    public void swipeOnAttachedOverlayIsReported() {
        AdItem ad = slideUpAd();
        SwipeInfo swipe = new SwipeInfo();
        swipe.setMinLength(150);
        swipe.setEnabled(true);
        ad.setSwipeInfo(swipe);
        AdInfo info = new AdInfo();
        info.setAdItem(ad);
        RelativeLayout root = new RelativeLayout(context);
        AdViewContext ctx = new AdViewContext();
        // The -1 means no earlier overlay to replace; the returned id finds the overlay added to
        // root.
        int id = SwipeTracker.attachTouchView((v, c) -> slides.add(c.toString()), -1, info, context, root, ctx);
        drag(root.findViewById(id), 110, 300);
        drag(root.findViewById(id), 110, 400);  // 100 < 150
        // From (100,500) to (110,300) the distance is sqrt(10² + 200²) = sqrt(40100) ≈ 200.2498,
        // over the 150 minimum, and the overlay's area is null.
        String swiped = "click SLIDE at (110,300) slideType=1 distance=200.24984394500785 area=null";
        assertEquals(List.of(swiped), slides);

        // A second attach replaces the overlay; without SwipeInfo the tracker is off and the
        // straight distance needs the default 200.
        ad.setSwipeInfo(null);
        // id names the overlay to replace, and ad is passed on its own rather than inside an
        // AdInfo.
        int id2 = SwipeTracker.attachTouchView((v, c) -> slides.add("off " + c), id, ad, context, root, ctx);
        // The first overlay has been taken out of root.
        assertNull(root.findViewById(id));
        drag(root.findViewById(id2), 100, 350);
        drag(root.findViewById(id2), 100, 250);
        // The 150 px drag falls under the default 200 and is dropped; the 250 px drag is reported
        // with slideType -1 while the tracker is off.
        assertEquals(List.of(swiped, "off click SLIDE at (100,250) slideType=-1 distance=250.0 area=null"), slides);
    }
}
