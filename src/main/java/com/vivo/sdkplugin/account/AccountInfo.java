/*
 * Holds one account's identifiers and tokens as plain mutable strings; only hasParent and
 * getSubOpenId derive anything, and both treat null and empty alike through TextUtils.isEmpty.
 */
package com.vivo.sdkplugin.account;

import android.text.TextUtils;

/**
 * A logged-in account: its open ids, tokens and display name. A sub account names its parent's
 * sub open id; an account without a sub open id is its main account, keyed by its open id.
 */
public class AccountInfo {

    private String openId;
    /**
     * May stay unset; openId then stands in for it through getSubOpenId.
     */
    private String subOpenId;
    private String vivoToken;
    private String parentId;
    private String uid;
    private String authToken;
    private String name;
    private String openToken;
    private String token;
    private String spareSign;

    /**
     * True only when parentId is neither null nor empty, so a parentId of "" counts as no parent.
     */
    public boolean hasParent() {
        return !TextUtils.isEmpty(parentId);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * With openId "a1" and subOpenId "" this returns "a1"; the result is null only when subOpenId
     * is empty and openId is null.
     */
    public String getSubOpenId() {
        return TextUtils.isEmpty(subOpenId) ? openId : subOpenId;
    }

    public void setSubOpenId(String subOpenId) {
        this.subOpenId = subOpenId;
    }

    public String getVivoToken() {
        return vivoToken;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSpareSign() {
        return spareSign;
    }

    public void setSpareSign(String spareSign) {
        this.spareSign = spareSign;
    }
}
