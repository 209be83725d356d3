/*
 * Holds one ad's display settings as plain fields with setters, and sorts slide types through two
 * private code sets that the public checks share. isSlideSupported(), isSlideUp() and
 * isSlideRight() test the item's own slideType, while the static isSlideSupported(int) and
 * needCheckAngle(int) test a type passed in.
 */
package com.vivo.ad.model;

/**
 * One ad's display data that the slide and swipe handlers read: its type, slide type, touch area
 * rules and layout boxes.
 */
public class AdItem {
    private int adType;
    private int slideType;
    /**
     * This class has no setter for touchAreaView, so within it the field keeps its default of
     * false and is read only by useTouchAreaView.
     */
    private boolean touchAreaView;
    private boolean touchAreaLimited;
    private AdLayoutInfo layoutInfo;
    private AdLayoutInfo slideLayoutInfo;
    private AdLayoutInfo imageLayoutInfo;
    private SwipeInfo swipeInfo;

    /**
     * Slide types with a direction (1, 12, 15, 19 up; 2, 13, 16, 20 right) and type 9, which takes
     * a slide in any direction.
     */
    public static boolean isSlideSupported(int slideType) {
        // Type 9 passes here but fails needCheckAngle, so it is supported with no angle check,
        // while type 3 fails both checks and is not supported.
        return isUp(slideType) || isRight(slideType) || slideType == 9;
    }

    private static boolean isUp(int type) {
        return type == 1 || type == 12 || type == 15 || type == 19;
    }

    private static boolean isRight(int type) {
        return type == 2 || type == 13 || type == 16 || type == 20;
    }

    public boolean isSlideSupported() {
        return isSlideSupported(slideType);
    }

    public boolean isSlideUp() {
        return isUp(slideType);
    }

    public boolean isSlideRight() {
        return isRight(slideType);
    }

    /**
     * Only types with a direction have an angle to check.
     */
    public boolean needCheckAngle(int type) {
        // The item's own slideType is not used; the result depends only on the type argument.
        return isUp(type) || isRight(type);
    }

    public boolean useTouchAreaView() {
        return touchAreaView;
    }

    public boolean isTouchAreaLimited() {
        return touchAreaLimited;
    }

    public void setTouchAreaLimited(boolean touchAreaLimited) {
        this.touchAreaLimited = touchAreaLimited;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getSlideType() {
        return slideType;
    }

    public void setSlideType(int slideType) {
        this.slideType = slideType;
    }

    public AdLayoutInfo getLayoutInfo() {
        return layoutInfo;
    }

    public void setLayoutInfo(AdLayoutInfo layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    public AdLayoutInfo getSlideLayoutInfo() {
        return slideLayoutInfo;
    }

    public void setSlideLayoutInfo(AdLayoutInfo slideLayoutInfo) {
        this.slideLayoutInfo = slideLayoutInfo;
    }

    public AdLayoutInfo getImageLayoutInfo() {
        return imageLayoutInfo;
    }

    public void setImageLayoutInfo(AdLayoutInfo imageLayoutInfo) {
        this.imageLayoutInfo = imageLayoutInfo;
    }

    public SwipeInfo getSwipeInfo() {
        return swipeInfo;
    }

    public void setSwipeInfo(SwipeInfo swipeInfo) {
        this.swipeInfo = swipeInfo;
    }
}
