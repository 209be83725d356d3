/*
 * Holds one sign-pay request. check tests the three fields the constructor sets, and toMapParams
 * flattens all five fields into a string map for the request. uid and extInfo can only be set
 * after construction.
 */
package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A sign-pay (contract) request; its result callback is kept under the cp agreement number.
 */
public class SignPayInfo {

    private String appId;
    private String cpAgreementNo;
    private String uid;
    private String signature;
    private String extInfo;

    public SignPayInfo(String appId, String cpAgreementNo, String signature) {
        this.appId = appId;
        this.cpAgreementNo = cpAgreementNo;
        this.signature = signature;
    }

    public String getCpAgreementNo() {
        return cpAgreementNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * The app id, agreement number and signature are required.
     */
    public boolean check() {
        // TextUtils.isEmpty treats null and "" alike, so an appId of "" fails this check just as
        // null does.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(cpAgreementNo)
                && !TextUtils.isEmpty(signature);
    }

    /**
     * Every key is put even when its value is null. For example, uid is sent as null unless setUid
     * was called first.
     */
    public Map<String, String> toMapParams() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("cpAgreementNo", cpAgreementNo);
        map.put("uid", uid);
        map.put("signature", signature);
        map.put("extInfo", extInfo);
        return map;
    }

    @Override
    public String toString() {
        // Only appId, cpAgreementNo and uid are printed; signature and extInfo are left out.
        return "SignPayInfo{appId=" + appId + ", cpAgreementNo=" + cpAgreementNo + ", uid=" + uid + "}";
    }
}
