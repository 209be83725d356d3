package com.vivo.ad.model;

/**
 * An AdItem whose layout box, as actually rendered, is kept apart from the configured one.
 */
public class ExtendedAdItem extends AdItem {
    /**
     * This is separate from the inherited layoutInfo, and the two can differ.
     */
    private AdLayoutInfo realLayoutInfo;

    public AdLayoutInfo getRealLayoutInfo() {
        return realLayoutInfo;
    }
}
