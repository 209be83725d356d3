/*
 * Holds one pay order. It is filled by the nested Builder, which writes into a single instance
 * that build returns. After building, extUid, uid, token, withHoldPay and pushBySdk can still be
 * changed through setters. toMapParams renames some fields for the request: cpOrderNo becomes
 * cpOrderNumber, productPrice becomes orderAmount and extUid becomes extuid. unitConvert rewrites
 * productPrice in place, so a map built after unitConvert carries the yuan value, not fen.
 */
package com.vivo.unionsdk.open;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * One order the game asks to pay. The price is in fen; the callback for the order is kept under
 * its cp order number.
 */
public class VivoPayInfo {

    private String appId;
    private String cpOrderNo;
    private String productName;
    private String productDesc;
    /**
     * Set by the builder's setOrderAmount as a fen string. It holds yuan once unitConvert has run.
     */
    private String productPrice;
    private String vivoSignature;
    private String notifyUrl;
    private String extInfo;
    private String extUid;
    private String uid;
    private String token;
    private String cpAgreementNo;
    private String accessOpenid;
    private String secondNum;
    /**
     * Both default to false, and toMapParams sends each one as the string "true" or "false".
     */
    private boolean withHoldPay;
    private boolean pushBySdk;

    public String getAppId() {
        return appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getExtUid() {
        return extUid;
    }

    public void setExtUid(String extUid) {
        this.extUid = extUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCpAgreementNo() {
        return cpAgreementNo;
    }

    public String getAccessOpenid() {
        return accessOpenid;
    }

    /**
     * Any non-empty secondNum counts as present; null and "" both count as absent.
     */
    public boolean hasSecondNum() {
        return !TextUtils.isEmpty(secondNum);
    }

    public boolean isWithHoldPay() {
        return withHoldPay;
    }

    public void setWithHoldPay(boolean withHoldPay) {
        this.withHoldPay = withHoldPay;
    }

    public void setPushBySdk(boolean pushBySdk) {
        this.pushBySdk = pushBySdk;
    }

    /**
     * Pay results come back with the cp order number, so the callback is kept under it.
     */
    public String getCallbackKey() {
        return cpOrderNo;
    }

    /**
     * Older service apps take the price in yuan: "600" fen becomes "6.00".
     */
    public void unitConvert() {
        if (!TextUtils.isEmpty(productPrice)) {
            // movePointLeft(2) divides by 100, and setScale(2) fixes two decimals, so "600" gives
            // "6.00" and "5" gives "0.05". Each call divides again, so a second call turns "6.00"
            // into "0.06". A non-numeric price makes the BigDecimal constructor throw
            // NumberFormatException. A price with a fractional fen, such as "12.5", becomes 0.125,
            // and setScale(2) without a rounding mode throws ArithmeticException.
            productPrice = new BigDecimal(productPrice).movePointLeft(2).setScale(2).toPlainString();
        }
    }

    public Map<String, String> toMapParams() {
        // Every key is put even when its field is null. For example, token stays null unless
        // setToken was called.
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("cpOrderNumber", cpOrderNo);
        map.put("productName", productName);
        map.put("productDesc", productDesc);
        map.put("orderAmount", productPrice);
        map.put("vivoSignature", vivoSignature);
        map.put("notifyUrl", notifyUrl);
        map.put("extInfo", extInfo);
        map.put("extuid", extUid);
        map.put("uid", uid);
        map.put("token", token);
        map.put("cpAgreementNo", cpAgreementNo);
        map.put("accessOpenid", accessOpenid);
        map.put("secondNum", secondNum);
        map.put("withHoldPay", String.valueOf(withHoldPay));
        map.put("pushBySdk", String.valueOf(pushBySdk));
        return map;
    }

    @Override
    public String toString() {
        // Only four fields are printed; signature, uid, token and the other ids are left out.
        return "VivoPayInfo{cpOrderNo=" + cpOrderNo + ", productName=" + productName
                + ", productPrice=" + productPrice + ", withHoldPay=" + withHoldPay + "}";
    }

    public static class Builder {

        /**
         * One instance per builder, so setters used after build still change the object already
         * returned.
         */
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setProductName(String productName) {
            info.productName = productName;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            info.productDesc = productDesc;
            return this;
        }

        /**
         * Fills productPrice, which toMapParams sends under the key orderAmount.
         */
        public Builder setOrderAmount(String productPrice) {
            info.productPrice = productPrice;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            info.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            info.extInfo = extInfo;
            return this;
        }

        public Builder setExtUid(String extUid) {
            info.extUid = extUid;
            return this;
        }

        public Builder setCpAgreementNo(String cpAgreementNo) {
            info.cpAgreementNo = cpAgreementNo;
            return this;
        }

        public Builder setAccessOpenid(String accessOpenid) {
            info.accessOpenid = accessOpenid;
            return this;
        }

        public Builder setSecondNum(String secondNum) {
            info.secondNum = secondNum;
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
