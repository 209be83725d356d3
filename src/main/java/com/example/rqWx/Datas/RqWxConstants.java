package com.example.rqWx.Datas;

public class RqWxConstants {
    public static final String TAG = "RqWxConstants";
    /** WeChat API host that both path builders use; runs point it at a stand-in. */
    public static String wxApiHost = "https://api.weixin.qq.com";

    /**
     * Values are joined into the query unescaped, so each must already be URL-safe.
     */
    public static String wxGetOpenIdPath(String appId, String appSecret, String code) {
        return wxApiHost+"/sns/oauth2/access_token?appid="+appId+"&secret="+appSecret+"&code="+code+"&grant_type=authorization_code";
    }

    public static String wxGetUserInfoPath(String accessToken, String openId) {
        return wxApiHost+"/sns/userinfo?access_token="+accessToken+"&openid="+openId;
    }
}
