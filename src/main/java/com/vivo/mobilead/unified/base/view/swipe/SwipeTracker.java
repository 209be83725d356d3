/*
 * Records the touch points of a swipe on an overlay view and judges them. addPoint keeps a point
 * when it lies inside the configured slide area, or any point when that area's raw size is -1, and
 * when it does not move against the slide direction from the first kept point. getMaxDistance and
 * calculateAngle measure the kept path from that first point, and reset clears the path for the
 * next gesture. The static attachTouchView methods replace any earlier overlay in the root with a
 * new one, wire a tracker and a SwipeTouchListener to it, and store the new view id and tracker in
 * the AdViewContext.
 */
package com.vivo.mobilead.unified.base.view.swipe;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.ad.model.AdInfo;
import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdLayoutInfo;
import com.vivo.ad.model.SwipeInfo;
import com.vivo.ad.shake.AdViewContext;
import com.vivo.mobilead.unified.base.view.SwipeTouchListener;
import com.vivo.mobilead.unified.base.view.widget.SwipeOverlayView;
import com.vivo.mobilead.util.FloatUtil;

import java.util.ArrayList;
import java.util.List;

public class SwipeTracker implements SwipeTrackable {

    private AdItem adData;
    private View view;//滑动区域view

    /**
     * Largest value isWithinOffset accepts; the comparison includes the bound itself.
     */
    private float maxOffset = 30;//偏移值
    /**
     * Threshold for isLongEnough, inclusive; attachTouchView replaces it with SwipeInfo's
     * minLength when that info exists.
     */
    private double minLength = 200;//最小距离
    /**
     * Cached result of getMaxDistance; 0 means not yet computed, and reset sets it back to 0.
     */
    private double maxDistance;//最大距离
    /**
     * Stays false unless attachTouchView copies SwipeInfo's flag in or a caller sets it.
     */
    private boolean enabled = false;//是否启用，默认false为不启用
    /**
     * Kept touch points as (x, y); index 0 is the start that direction filtering, distance and
     * angle are all measured from.
     */
    private List<Pair<Float, Float>> points = new ArrayList<>();
    /**
     * Static, so one value is shared by every tracker and survives between attach calls; a slide
     * type that matches neither branch in attachTouchView keeps the last value set.
     */
    private static double defaultMinLength = 200;

    public SwipeTracker(View view, AdItem adData) {
        this.view = view;
        this.adData = adData;
    }

    @Override
    public void setMaxOffset(float maxOffset) {
        this.maxOffset = maxOffset;
    }

    @Override
    public void setMinLength(double minLength) {
        this.minLength = minLength;
    }

    @Override
    public boolean isWithinOffset(double offsetByY) {
        return offsetByY <= maxOffset;
    }

    @Override
    public boolean isLongEnough(double slideLength) {
        return slideLength >= minLength;
    }

    @Override
    public double getMaxDistance(AdItem ad) {
        // The path is measured only while the cache is 0, so points added later are ignored until
        // reset; a null ad returns the cached value as it is.
        if (maxDistance == 0 && ad != null) {
            if (!points.isEmpty()) {
                Pair<Float, Float> pairStart = points.get(0);
                float startx = pairStart.first;
                float starty = pairStart.second;
                for (int i = 1; i < points.size(); i++) {
                    Pair<Float, Float> pair = points.get(i);
                    float x = pair.first;
                    float y = pair.second;
                    double length;
                    // Points not strictly above the start (slide up) or not strictly right of it
                    // (slide right) are skipped; any other slide type measures every point.
                    if (ad.isSlideUp()) {
                        if (y >= starty) {
                            continue;
                        }
                    } else if (ad.isSlideRight()) {
                        if (x <= startx) {
                            continue;
                        }
                    }
                    // Straight-line distance from the start, e.g. start (100, 500) and point (130,
                    // 460) give sqrt(30² + 40²) = 50.
                    length = Math.sqrt(Math.pow(x - startx, 2) + Math.pow(y - starty, 2));
                    if (length > maxDistance) {
                        maxDistance = length;
                    }
                }
            }
        }
        return maxDistance;
    }

    @Override
    public void reset() {
        this.maxDistance = 0;
        this.points.clear();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 过滤掉不在滑动区内的值
     * 或不符合滑动方向（相对起始点）的值，则不加入此值
     *
     * @param position x/y
     */
    @Override
    public void addPoint(Pair<Float, Float> position) {
        // Without a view, complete coordinates or ad data the point is dropped silently.
        if (view == null || position == null || position.first == null || position.second == null ||
                adData == null) {
            return;
        }
        // The direction test needs a start, so the first point only has to pass the area test; if
        // it fails, the next accepted point becomes the start.
        if (!points.isEmpty()) {
            Pair<Float, Float> pairStart = points.get(0);
            if (pairStart != null && pairStart.first != null && pairStart.second != null) {
                // Equal coordinates pass here, so a point level with the start is kept, though
                // getMaxDistance then skips it.
                if (adData.isSlideUp()) {
                    if (position.second > pairStart.second) {
                        return;
                    }
                } else if (adData.isSlideRight()) {
                    if (position.first < pairStart.first) {
                        return;
                    }
                }
            }

        }

        AdLayoutInfo imgLayoutInfo = adData.getImageLayoutInfo();
        AdLayoutInfo swipeLayoutInfo = adData.getSlideLayoutInfo();

        // The image layout is only checked for null; none of its values are used below.
        if (imgLayoutInfo == null || swipeLayoutInfo == null) {
            return;
        }

        int[] location = new int[2];
        // Screen position of the overlay; the bounds below add it to the layout offsets, so points
        // are compared as screen coordinates.
        view.getLocationOnScreen(location);

        float x = position.first;
        float y = position.second;

        float rawWidth = swipeLayoutInfo.getRawWidth();
        // A raw size of -1 on either side skips the area test and keeps the point.
        if (FloatUtil.isEqual(rawWidth, -1f) || FloatUtil.isEqual(swipeLayoutInfo.getRawHeight(), -1f)) {//异常退回
            points.add(position);
            return;
        }

        // The area is a band measured up from the overlay's bottom edge: overlay top 0, height
        // 1000, bottom margin 100 and area height 200 accept y from 700 to 900, edges included; x
        // runs from the left margin to the left margin plus the width.
        boolean outTop = y < location[1] + view.getHeight() - swipeLayoutInfo.getBottomMargin() - swipeLayoutInfo.getHeight();
        boolean outBottom = y > location[1] + view.getHeight() - swipeLayoutInfo.getBottomMargin();
        boolean outLeft = x < location[0] + swipeLayoutInfo.getLeftMargin();
        boolean outRight = x > location[0] + swipeLayoutInfo.getLeftMargin() + swipeLayoutInfo.getWidth();

        if (!outTop && !outBottom && !outLeft && !outRight) {
            points.add(position);
        }
    }

    @Override
    public double getDefaultMinLength() {
        return defaultMinLength;
    }

    @Override
    public double calculateAngle(AdItem ad) {
        int directionType = getDirectionType(ad);
        // -1 means no angle: no points, an unmapped slide type, or a path that is purely
        // horizontal or vertical.
        if (points.isEmpty() || directionType == 0) {
            return -1;
        }
        float startX = points.get(0).first;
        float startY = points.get(0).second;
        float endX = points.get(points.size() - 1).first;
        float endY = points.get(points.size() - 1).second;

        if (endY != startY && endX != startX) {
            // Angle of the first-to-last line against the horizontal, in degrees between 0 and 90.
            double angle = Math.atan(Math.abs((double) (endY - startY) / (endX - startX))) / Math.PI * 180;
            switch (directionType) {
                case 1: // 从左向右
                    // Only the x direction decides here; the end may lie above or below the start.
                    if ((startX < endX && startY > endY) || (startX < endX && startY < endY)) {
                        return angle;
                    }
                    break;
                case 2: // 从右向左
                    if (startX > endX && startY > endY || startX > endX && startY < endY) {
                        return angle;
                    }
                    break;
                case 3: // 向上
                    if (startX <= endX && startY >= endY || startX >= endX && startY >= endY) {
                        // Returned as the angle against the vertical, e.g. start (100, 500) and
                        // end (130, 460) give atan(40/30) ≈ 53.13, so 36.87 degrees.
                        return 90 - angle;
                    }
                    break;
                case 4: // 向下
                    if (startX > endX && startY < endY || startX < endX && startY < endY) {
                        return 90 - angle;
                    }
                    break;
            }
        }
        return -1;
    }

    /**
     * 获取滑动方向类型
     *
     * @param ad ad数据
     * @return 0 无需计算  1 从左到右 2 从右到左 3 向上 4 向下
     */
    private int getDirectionType(AdItem ad) {
        if (ad == null) {
            return 0;
        }
        // Slide types not listed give 0, which makes calculateAngle return -1.
        switch (ad.getSlideType()) {
            case 1:
                return 3;
            case 2:
            case 13:
            case 16:
            case 20:
                return 1;
            case 12:
            case 15:
            case 19:
                return 3;
        }
        return 0;
    }

    public static int attachTouchView(SlideListener slideListener, int slideViewId, AdInfo adInfo, Context context, RelativeLayout root, AdViewContext ctx) {
        if (context == null || adInfo == null) {
            return slideViewId;
        }
        // Unwraps the AdItem and leaves every other check to the overload below.
        AdItem adItem = adInfo.getAdItem();
        return attachTouchView(slideListener, slideViewId, adItem, context, root, ctx);
    }

    /**
     * 实例化滑动事件及其view，通过滑动配置的数据更新事件
     */
    public static int attachTouchView(SlideListener slideListener, int slideViewId, AdItem ad, Context context, RelativeLayout root, AdViewContext ctx) {
        if (context == null || ad == null) {
            return slideViewId;
        }
        // Returns the incoming id unchanged, so any existing overlay stays in place.
        if (!ad.isSlideSupported() || ctx.isSlideDisabled()) {
            return slideViewId;
        }
        // Sets the shared default for all trackers: 200 for up or right slides, 0 for slide type
        // 9.
        if (ad.isSlideUp() || ad.isSlideRight()) {
            defaultMinLength = 200;
        } else if (ad.getSlideType() == 9) {
            defaultMinLength = 0;
        }
        //移除以前的滑动view
        if (slideViewId != -1) {
            // -1 means there is no earlier overlay; otherwise the old one is removed, so repeated
            // calls replace the overlay rather than stack new ones.
            View view = root.findViewById(slideViewId);
            if (view != null) {
                root.removeView(view);
            }
        }
        SwipeOverlayView slideView = new SwipeOverlayView(context);
        // The new id goes to the context and to the return value; callers pass it back as
        // slideViewId on the next call.
        slideViewId = View.generateViewId();
        ctx.setSlideViewId(slideViewId);
        slideView.setId(slideViewId);
        //根据滑动配置更新滑动
        SwipeTrackable swipeTracker = new SwipeTracker(slideView, ad);
        SwipeTouchListener swipeListener = new SwipeTouchListener(context, ad, swipeTracker);
        SwipeInfo swipeInfo = ad.getSwipeInfo();
        // Without SwipeInfo the tracker keeps its defaults: disabled, with a minimum length of
        // 200.
        if (swipeInfo != null) {
            swipeTracker.setMinLength(swipeInfo.getMinLength());
            swipeTracker.setEnabled(swipeInfo.isEnabled());
        }
        slideView.setOnTouchListener(swipeListener);
        swipeListener.setSlideListener(slideListener);
        // The overlay covers the whole root.
        slideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        root.addView(slideView);
        ctx.setSwipeTracker(swipeTracker);
        return slideViewId;
    }
}
