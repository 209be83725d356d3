/*
 * Gives direct access to the shared WeChat SDK handle and to the code-based profile lookup, both
 * of which depend on RqWxMgr having been set up first through onCreate.
 */
package com.example.rqWx;

import com.example.rqWx.Datas.RqWxMgr;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class RqWxInside {
    public static final String TAG = "RqWxInside";
    public static RqWxInside instance = new RqWxInside();
    private RqWxInside() {}

    /**
     * 微信 sdk api(不建议使用)
     * 用来实现其他功能,例如微信支付
     */
    public IWXAPI getWxApi() {
        return RqWxMgr.instance.mWeiXinApi;
    }

    /**
     * 获取微信用户基本信息(不建议使用)
     * @param resCode 微信反馈code
     * @param callback 用于触发回调
     */
    public void getUserWxInfo(String resCode, RqWx.Event callback) {
        RqWxMgr.instance.getUserOpenId(resCode, callback);
    }
}
