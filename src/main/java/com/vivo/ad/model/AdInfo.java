package com.vivo.ad.model;

/**
 * The ad as delivered, wrapping the AdItem that views read.
 */
public class AdInfo {
    /**
     * Null until setAdItem, so getAdItem can return null.
     */
    private AdItem adItem;

    public AdItem getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem adItem) {
        this.adItem = adItem;
    }
}
