/*
 * Holds the single WeChat login state and runs the two-step profile lookup. onCreate must run
 * first: it registers the SDK handle that bind uses, and it stores the app id and secret that
 * getUserOpenId needs. getUserOpenId exchanges a code for an openid and access token, then chains
 * into the private getUserInfo, which fetches the profile and caches it in the fields here. The
 * public getUserInfo() reads that cache. The fields are written from network callback threads.
 */
package com.example.rqWx.Datas;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.example.rqWx.RqWx;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RqWxMgr {
    public static final String TAG = "RqWxMgr";
    public static RqWxMgr instance = new RqWxMgr();
    private RqWxMgr() {}

    public Context mContext;

    //wxApi
    public IWXAPI mWeiXinApi = null;

    //wx字段信息
    public String appId, appSecret;
    private String wxOpenId = "";
    private String wxNickname = "";
    private String wxIconAddress = "";
    private int wxSex = 0;
    private boolean isbind = false;

    public static String mAccessToken = "";
    public static String mRefreshToken = "";

    /**
     * If either id is null, this returns before anything is stored. mWeiXinApi then stays null and
     * getUserOpenId returns without doing anything.
     */
    public void onCreate(Context context, String appId, String appSecret) {
        if(appId == null || appSecret == null) return;
        this.mContext = context;
        this.appId = appId;
        this.appSecret = appSecret;
        mWeiXinApi = WXAPIFactory.createWXAPI(this.mContext, appId, false);
        mWeiXinApi.registerApp(appId);
    }

    /**
     * This only starts authorization with the given scope and state. Nothing here reads the result
     * or sets isbind.
     */
    public void bind(final Activity activity) {
        if (!mWeiXinApi.isWXAppInstalled()) {
            // The toast is posted with runOnUiThread because bind may be called off the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                }
            });
            return ;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_bind";
        mWeiXinApi.sendReq(req);
    }


    public void getUserOpenId(String resCode, final RqWx.Event callback) {
        if(appId == null || appSecret == null) return;
        String wxPath = RqWxConstants.wxGetOpenIdPath(appId, appSecret, resCode);

        RqWxApi.loopSendGetApi(wxPath, new RqWx.Event() {
            @Override
            public void cb(String msg) {
                try {
                    JSONObject jsobj = new JSONObject(msg);
                    // getString throws when a key is missing, so a body without openid or
                    // access_token goes to the catch. The caller then gets ec -1 with the raw body
                    // quoted as msg.
                    wxOpenId = jsobj.getString("openid");
                    mAccessToken = jsobj.getString("access_token");
                    getUserInfo(mAccessToken, wxOpenId, callback);
                } catch (JSONException e) {
                    // 接口返回错误(或缺少字段): 反馈 ec -1 和返回内容
                    if(callback != null) callback.cb("{\"ec\":-1,\"msg\":" + JSONObject.quote(msg) + "}");
                }
            }
        });
    }

    /**
     * This is the second request in the chain, using the token and openid that the first request
     * stored. A null argument ends the chain silently, and the callback is never called.
     */
    private void getUserInfo(String accessToken,String openId, final RqWx.Event callback) {
        if(accessToken == null || openId == null) return;
        String wxPath = RqWxConstants.wxGetUserInfoPath(accessToken, openId);
        RqWxApi.loopSendGetApi(wxPath, new RqWx.Event() {
            @Override
            public void cb(String msg) {

                try {
                    JSONObject jsobj = new JSONObject(msg);
                    wxNickname = jsobj.getString("nickname");
                    wxIconAddress = jsobj.getString("headimgurl");
                    wxSex = jsobj.getInt("sex");
                    // isbind is set only after nickname, headimgurl and sex all parse, so a
                    // partial profile never counts as bound.
                    isbind = true;

                    if(callback != null) {
                        JSONObject backjson = new JSONObject();
                        backjson.put("ec", 0);
                        backjson.put("openId", wxOpenId);
                        backjson.put("nickname", wxNickname);
                        backjson.put("iconAddress", wxIconAddress);
                        backjson.put("sex", wxSex);
                        callback.cb(backjson.toString());
                    }
                } catch (JSONException e) {
                    if(callback != null) callback.cb("{\"ec\":-1,\"msg\":" + JSONObject.quote(msg) + "}");
                }
            }
        });
    }

    /**
     * This returns the cached profile at once, without a network call. It reports ec -1 until a
     * full lookup has succeeded.
     */
    public String getUserInfo() {
        JSONObject data = new JSONObject();
        try {
            if(isbind) {
                data.put("ec", 0);
                data.put("openId", wxOpenId);
                data.put("nickname", wxNickname);
                data.put("iconAddress", wxIconAddress);
                data.put("sex", wxSex);
            } else {
                data.put("ec", -1);
                data.put("msg", "未调用RqWx.wxBind()进行微信绑定");
            }
        } catch (JSONException e) {}
        return data.toString();
    }
}
