package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * A recharge of the vendor's coins; the trans no is given by the SDK when the request starts.
 */
public class VivoRechargeInfo {

    private String appId;
    private String uid;
    private String transNo;

    public VivoRechargeInfo(String appId, String uid) {
        this.appId = appId;
        this.uid = uid;
    }

    public String getTransNo() {
        return transNo;
    }

    /**
     * null until set. toMapParams() before that sends transNo as null.
     */
    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public Map<String, String> toMapParams() {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("uid", uid);
        map.put("transNo", transNo);
        return map;
    }
}
