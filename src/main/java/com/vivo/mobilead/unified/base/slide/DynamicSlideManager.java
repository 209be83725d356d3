/*
 * Recognises slide gestures on a view and reports an accepted slide to a SlideListener as a
 * click-info record. As the view's touch listener, onTouch passes each event to handleTouchEvent.
 * A down event resets state and records the start point, and move and up events append points
 * through addTouchPoint, which drops points outside the ad's layout rectangle or behind the start.
 * On up, the straight down-to-up distance, the largest in-direction distance from
 * computeMaxDistance and, for some ad types, the trajectory angle from computeSlideAngle must all
 * pass before onSlide is called. touchPoints and the cached maxSlideDistance are the shared
 * per-gesture state; addTouchPoint records nothing while adItem is null, and its bounds use
 * vafContext and scale.
 */
package com.vivo.mobilead.unified.base.slide;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.ad.model.AdItem;
import com.vivo.ad.model.AdLayoutInfo;
import com.vivo.ad.model.ExtendedAdItem;
import com.vivo.advv.vaf.framework.VafContext;
import com.vivo.advv.vaf.virtualview.core.ViewBase;
import com.vivo.mobilead.model.ClickInfoBuilder;
import com.vivo.mobilead.model.constant.ClickType;
import com.vivo.mobilead.unified.base.slide.util.DensityUtil;
import com.vivo.mobilead.unified.base.slide.widget.TouchArea;
import com.vivo.mobilead.unified.base.ui.listener.SlideListener;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.util.FloatUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicSlideManager implements View.OnTouchListener {

    /**
     * Cached result of computeMaxDistance; 0 means not yet computed, and reset restores it to 0 on
     * each accepted down event.
     */
    private double maxSlideDistance;


    /**
     * Minimum slide length in raw screen pixels, compared with both the down-to-up distance and
     * the maximum path distance.
     */
    private double minSlideDistance = 200;
    private SlideListener slideListener;
    private AdItem adItem;
    //点坐标队列
    private List<Pair<Float, Float>> touchPoints = new ArrayList<>();
    /**
     * Raw down coordinates, kept for the straight-line distance measured on up.
     */
    private float downX = 0;
    private float downY = 0;
    private View view;
    private VafContext vafContext;
    private ViewBase viewBase;
    /**
     * Multiplier applied to the dp-converted layout top, left and width; it stays 0 until setScale
     * is called.
     */
    private float scale;
    /**
     * Used only as the argument to AdItem.isSlideSupported, which gates whether a finished slide
     * is reported.
     */
    private int slideType;
    /**
     * Largest accepted angle in degrees away from the ideal direction, as computed by
     * computeSlideAngle.
     */
    private float tolerance = 30;
    private TouchArea touchArea;

    public void setVafContext(VafContext vafContext) {
        this.vafContext = vafContext;
    }

    /**
     * Registers itself as the view's touch listener; with a null view no events arrive and
     * addTouchPoint drops every point.
     */
    public DynamicSlideManager(ViewBase viewBase, View view) {
        this.viewBase = viewBase;
        this.view = view;
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }


    public boolean isDistanceEnough(double distance) {
        return distance >= minSlideDistance;
    }

    public void setMinSlideDistance(double minSlideDistance) {
        this.minSlideDistance = minSlideDistance;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            return handleTouchEvent(v, event);
        } catch (Throwable throwable) {
            // Any error while handling a touch is logged, and the event is still reported as
            // consumed.
            VADLog.e("DynamicSlideManager", "onTouch error" + throwable.getMessage());
            return true;
        }
    }

    /**
     * Maps the ad type to a direction code that computeSlideAngle measures as rightward (1) or
     * upward (3); a null item or an unlisted type gives 0, which makes computeSlideAngle return 0.
     */
    private int getDirectionType(AdItem adItem) {
        if (adItem != null) {
            switch (adItem.getAdType()) {
                case 2:
                case 13:
                case 16:
                case 20:
                    return 1;
                case 1:
                case 12:
                case 15:
                case 19:
                    return 3;
            }
        } else {
            return 0;
        }
        return 0;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void setSlideType(int slideType) {
        this.slideType = slideType;
    }

    /**
     * 计算滑动轨迹（首点到末点）相对于滑动方向类型的角度
     */
    public double computeSlideAngle(AdItem adItem) {
        int direction = getDirectionType(adItem);
        if (!touchPoints.isEmpty() && direction != 0) {
            float startX = touchPoints.get(0).first;
            float startY = touchPoints.get(0).second;
            float endX = touchPoints.get(touchPoints.size() - 1).first;
            float endY = touchPoints.get(touchPoints.size() - 1).second;
            // A stroke whose first and last points coincide, such as a single recorded point,
            // counts as 0 degrees.
            if (startX == endX && startY == endY) {
                return 0;
            } else {
                // Angle of the start-to-end line from the horizontal, in 0..90 degrees, using
                // absolute deltas; for example start (100,500) and end (200,400) give
                // atan2(100,100) = 45.
                double angle = Math.atan2(Math.abs(endY - startY), Math.abs(endX - startX)) / Math.PI * 180;
                switch (direction) {
                    // Rightward: deviation from the +x axis; a leftward stroke is mirrored to 180
                    // - angle, so a 45 degree leftward stroke yields 135 and fails the default
                    // tolerance of 30.
                    case 1:
                        if (startX <= endX) {
                            return angle;
                        } else if (startX > endX) {
                            return 180 - angle;
                        }
                        break;
                    case 2:
                        if (startX <= endX) {
                            return 180 - angle;
                        } else if (startX > endX) {
                            return angle;
                        }
                        break;
                    // Upward (screen y decreasing): 90 - angle is the deviation from straight up,
                    // so a vertical stroke gives 90 - 90 = 0 and the 45 degree example gives 45;
                    // downward strokes get angle + 90, which is at least 90.
                    case 3:
                        if (startY < endY) {
                            return angle + 90;
                        } else if (startY >= endY) {
                            return 90 - angle;
                        }
                        break;
                    case 4:
                        if (startY <= endY) {
                            return 90 - angle;
                        } else if (startY > endY) {
                            return angle + 90;
                        }
                        break;
                }
            }
        }
        return 0;
    }

    public View getView() {
        return view;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public boolean isWithinTolerance(double angle) {
        // Inclusive bound: an angle exactly equal to the tolerance passes.
        return angle <= tolerance;
    }

    public void setSlideEnabled(boolean enabled) {
    }

    /**
     * Clears per-gesture state; handleTouchEvent calls it on every accepted down event, before the
     * first point is added.
     */
    public void reset() {
        maxSlideDistance = 0;
        touchPoints.clear();
    }

    public void addTouchPoint(Pair<Float, Float> point) {
        // Every coordinate must be present and adItem must be set; otherwise the point is dropped
        // without notice.
        if (view != null && point != null && point.first != null && point.second != null && adItem != null) {
            // Once a start point exists, points behind it are ignored: below it for slide-up items
            // and left of it for slide-right items.
            if (!touchPoints.isEmpty()) {
                Pair<Float, Float> startPoint = touchPoints.get(0);
                if (startPoint != null && startPoint.first != null && startPoint.second != null) {
                    if (adItem.isSlideUp()) {
                        if (point.second > startPoint.second) {//忽略低于起点的点
                            return;
                        }
                    } else if (adItem.isSlideRight()) {
                        if (point.first < startPoint.first) {//忽略起点左侧的点
                            return;
                        }
                    }
                }
            }
            AdLayoutInfo slideLayoutInfo = adItem.getSlideLayoutInfo();
            AdLayoutInfo realLayoutInfo;
            if (adItem instanceof ExtendedAdItem) {
                realLayoutInfo = ((ExtendedAdItem) adItem).getRealLayoutInfo();
            } else {
                realLayoutInfo = adItem.getLayoutInfo();
            }
            // Without both a slide layout and a real layout, no point is recorded.
            if (slideLayoutInfo != null && realLayoutInfo != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                float x = point.first;
                float y = point.second;
                // A layout width or height of -1 disables the bounds test and accepts the point.
                if (FloatUtil.isEqual(realLayoutInfo.getHeight(), -1) || FloatUtil.isEqual(realLayoutInfo.getWidth(), -1)) {
                    touchPoints.add(point);
                    return;
                }
                // The allowed band height is the smaller of the view's pixel height and the layout
                // height, used unscaled, while top, left and width are dp values converted to
                // pixels and multiplied by scale.
                int attrH = view.getHeight() > realLayoutInfo.getHeight() ? (int) realLayoutInfo.getHeight() : view.getHeight();
                // Rejects points above the view, above the scaled layout top, below top plus
                // attrH, or outside the scaled left edge and width; if the down point is rejected,
                // the first in-bounds move point becomes the start.
                if (y < location[1]
                        || y < location[1] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getTop()) * scale
                        || y > location[1] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getTop()) * scale + attrH
                        || x < location[0] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getLeft()) * scale
                        || x > location[0] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getLeft()) * scale
                        + DensityUtil.dpToPx(vafContext, realLayoutInfo.getWidth()) * scale) {
                    return;
                }
                touchPoints.add(point);
            }
        }
    }

    public int getTouchPointCount() {
        return touchPoints.size();
    }


    /**
     * A non-zero cached value is returned unchanged, so the distance is computed once per gesture;
     * a null adItem also returns the current value.
     */
    public double computeMaxDistance(AdItem adItem) {
        if (maxSlideDistance != 0 || adItem == null) {
            return maxSlideDistance;
        }
        if (!touchPoints.isEmpty()) {
            float startX = touchPoints.get(0).first;
            float startY = touchPoints.get(0).second;
            // Keeps the largest Euclidean distance from the start to any later point strictly
            // ahead in the slide direction; for example, start (0,500) with points (0,300) and
            // (0,600) on a slide-up item gives 200, and the second point is skipped.
            for (int i = 1; i < touchPoints.size(); i++) {
                Pair<Float, Float> point = touchPoints.get(i);
                float x = point.first;
                float y = point.second;
                if (adItem.isSlideUp()) {
                    if (y >= startY) {//只统计起点上方的点
                        continue;
                    }
                } else if (adItem.isSlideRight()) {
                    if (x <= startX) {//只统计起点右侧的点
                        continue;
                    }
                }
                double distance = Math.sqrt(Math.pow((x - startX), 2) + Math.pow((y - startY), 2));
                if (distance > maxSlideDistance) {
                    maxSlideDistance = distance;
                }
            }
        }
        return maxSlideDistance;
    }

    public boolean handleTouchEvent(View view, MotionEvent event) {

        // Returns false, leaving the event unconsumed by this listener, for ad types 3 and 5 and
        // for touches outside the allowed area.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            if (adItem != null) {
                if (adItem.getAdType() == 3 ||
                        adItem.getAdType() == 5) {
                    return false;
                }
                // When the item uses a touch-area view, a visible TouchArea decides whether the
                // touch counts; otherwise a touch-limited item checks the layout rectangle through
                // isInTouchArea.
                if (adItem.useTouchAreaView()) {
                    if (touchArea != null && touchArea.isRealVisible() && !touchArea.isTouchInside(event.getRawX(), event.getRawY())) {
                        return false;
                    }
                } else if (adItem.isTouchAreaLimited() && !isInTouchArea(event.getRawX(), event.getRawY())) {
                    return false;
                }
            }
            reset();
            addTouchPoint(new Pair<>(downX, downY));
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float moveX = event.getRawX();
            float moveY = event.getRawY();
            addTouchPoint(new Pair<>(moveX, moveY));

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float upX = event.getRawX();
            float upY = event.getRawY();
            addTouchPoint(new Pair<>(upX, upY));
            // Straight-line pixel distance between the raw down and up coordinates.
            double distance = Math.sqrt(Math.pow((upX - downX), 2) + Math.pow((upY - downY), 2));
            // && binds tighter than ||, so this rejects a stroke that is too short, or a non-zero
            // stroke that recorded fewer than two points; with the default of 200, down (0,0) and
            // up (120,160) give exactly 200 and continue.
            if (distance < minSlideDistance || distance > 0 && touchPoints.size() < 2) {
                return true;
            }

            if (adItem == null || !AdItem.isSlideSupported(slideType)) {
                return true;
            }
            // The path maximum must also reach minSlideDistance; unlike distance, it is measured
            // from the first recorded point and ignores points behind it.
            double maxDistance = computeMaxDistance(adItem);
            if (!isDistanceEnough(maxDistance)) {
                return true;
            }
            // -1 means no angle check was made; 1 means the angle was checked and passed, and this
            // value is sent as the slide type.
            int value = -1;
            if (distance > 0 && adItem.needCheckAngle(adItem.getAdType())) {
                double angle = computeSlideAngle(adItem);
                if (!isWithinTolerance(angle)) {
                    return true;
                }
                value = 1;
            }
            if (slideListener != null) {
                // Coordinates come from the up event; the view width is fixed at 1, and the click
                // area is taken from viewBase or left empty.
                ClickInfoBuilder clickInfo = new ClickInfoBuilder()
                        .setSlideType(value)
                        .setSlideDistance(maxDistance)
                        .setClickType(ClickType.SLIDE)
                        .setRawX((int) event.getRawX())
                        .setRawY((int) event.getRawY())
                        .setX((int) event.getX())
                        .setY((int) event.getY())
                        .setAdItem(adItem)
                        .setViewWidth(1)
                        .setClickArea(viewBase != null ? viewBase.getClickArea() + "" : "")
                        .setTarget(view);
                slideListener.onSlide(view, clickInfo);
            }
        }


        // Move events and other actions are consumed, and so is every up event, whether it was
        // rejected or reported.
        return true;
    }

    public void setTouchArea(TouchArea ta) {
        touchArea = ta;
    }

    /**
     * Applies the same rectangle test as addTouchPoint to one raw point: it returns false without
     * adItem or layout info, and true when the layout width or height is -1.
     */
    public boolean isInTouchArea(float x, float y) {
        if (adItem == null) {
            return false;
        }
        AdLayoutInfo realLayoutInfo;
        if (adItem instanceof ExtendedAdItem) {
            realLayoutInfo = ((ExtendedAdItem) adItem).getRealLayoutInfo();
        } else {
            realLayoutInfo = adItem.getLayoutInfo();
        }
        if (realLayoutInfo == null) {
            return false;
        }

        View v = getView();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        if (FloatUtil.isEqual(realLayoutInfo.getHeight(), -1) || FloatUtil.isEqual(realLayoutInfo.getWidth(), -1)) {
            return true;
        }
        int attrH = v.getHeight() > realLayoutInfo.getHeight() ? (int) realLayoutInfo.getHeight() : v.getHeight();
        return !(y < location[1]
                || y < location[1] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getTop()) * scale
                || y > location[1] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getTop()) * scale + attrH
                || x < location[0] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getLeft()) * scale
                || x > location[0] + DensityUtil.dpToPx(vafContext, realLayoutInfo.getLeft()) * scale
                + DensityUtil.dpToPx(vafContext, realLayoutInfo.getWidth()) * scale);
    }
}
