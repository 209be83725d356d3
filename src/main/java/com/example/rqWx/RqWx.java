package com.example.rqWx;

import android.app.Activity;
import android.content.Context;

import com.example.rqWx.Datas.RqWxMgr;

/**
 * Public facade whose methods forward to the RqWxMgr singleton, so initWx must run before wxBind.
 */
public class RqWx {
    public static final String TAG = "RqWx";
    public static RqWx instance = new RqWx();
    private RqWx() {}

    /**
     * 初始化sdk
     * @param appId 微信Open开放平台上的应用ID
     * @param appSecret 微信Open开放平台上的应用密钥
     */
    public void initWx(Context context, String appId, String appSecret) {
        RqWxMgr.instance.onCreate(context, appId, appSecret);
    }

    /**
     * 微信平台绑定("wechat_sdk_bind")
     * @param activity Activity 上下文
     */
    public void wxBind(Activity activity) {
        RqWxMgr.instance.bind(activity);
    }

    /**
     * 获取用户反馈信息
     * @return 返回格式化json
     * json示例: {"ec":-1,"msg":"未调用RqWx.wxBind()进行微信绑定"}
     *          {"ec":0,"openId":"","nickname":"","iconAddress":"网络图片","sex":1}
     */
    public String getUserWxInfo() {
        return RqWxMgr.instance.getUserInfo();
    }

    /**
     * 可用来反馈微信绑定回调
     * 网络访问数据,异步数据回调触发
     */
    public interface Event {
        /**
         * Called on an OkHttp background thread, so any UI work must be posted to the main thread.
         */
        void cb(String msg);
    }
}
