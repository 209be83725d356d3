package com.example.rqWx.Datas;

public class RqWxConstants {
    public static final String TAG = "RqWxConstants";

    public static String wxGetOpenIdPath(String appId, String appSecret, String code) {
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+appId+"&secret="+appSecret+"&code="+code+"&grant_type=authorization_code";
        return path;
    }

    public static String wxGetUserInfoPath(String accessToken, String openId) {
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token="+accessToken+"&openid="+openId;
        return path;
    }
}
