package com.vivo.unionsdk.shortcut;

import android.graphics.Bitmap;

/**
 * One dynamic shortcut from the shortcuts server: label, link, icon, show type and the game
 * center version and time window it is shown in.
 */
public class ShortcutItem {

    /**
     * The text fields are empty strings, not null, when the server leaves them out.
     */
    private String id;
    private String title;
    private String linkAddr;
    /**
     * Null when the answer has no icon or its data is not an image.
     */
    private Bitmap icon;
    /**
     * showType is 0 when the server gives none.
     */
    private int showType;
    private String versionRange;
    private String versionExclude;
    /**
     * effectiveAfter and effectiveBefore are 0 when the server leaves them out.
     */
    private long effectiveAfter;
    private long effectiveBefore;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkAddr() {
        return linkAddr;
    }

    public void setLinkAddr(String linkAddr) {
        this.linkAddr = linkAddr;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /** Game center version range, "lower,upper", ",upper" or "lower". */
    public String getVersionRange() {
        return versionRange;
    }

    public void setVersionRange(String versionRange) {
        this.versionRange = versionRange;
    }

    /** Game center version codes the shortcut is not shown with, comma separated. */
    public String getVersionExclude() {
        return versionExclude;
    }

    public void setVersionExclude(String versionExclude) {
        this.versionExclude = versionExclude;
    }

    public long getEffectiveAfter() {
        return effectiveAfter;
    }

    public void setEffectiveAfter(long effectiveAfter) {
        this.effectiveAfter = effectiveAfter;
    }

    public long getEffectiveBefore() {
        return effectiveBefore;
    }

    public void setEffectiveBefore(long effectiveBefore) {
        this.effectiveBefore = effectiveBefore;
    }
}
