/*
 * Public entry point for the game. Each call forwards to the SdkCore singleton and catches any
 * Exception, writing it to Logcat so that SDK failures do not propagate into the game.
 */
package com.taldalor.rqgame;

import android.content.Context;
import android.util.Log;

public class RqGame {
    public enum Source {
        toutiao,
        kuaishou,
        oppo,
        huawei,
        aiqiyi,
        other
    }

    public interface GetPidCallback {
        void complete(int pid, boolean newUser, boolean newDevice);
    }

    /**
     * 游戏上报事件
     */
    public enum SendEventName 
    {
        actorid,         //角色id
        login,           //进入游戏
        exception,       //异常原因

        target,          //最终目标
        rewardvideofinish,    //看完激励视频数
        rewardvideounfinish,    //未看完激励视频数
        maxlevel,         //游戏的最大等级
        
        adsarpu,         //用户的广告收益
        payarpu        //用户的付费
    };

    public static void init(Context context, String baseUrl, Source source, String channel, int version, boolean logEnabled, boolean enabled) {
        try {
            SdkCore.instance.init(context, baseUrl, source, channel, version, logEnabled, enabled);
        } catch (Exception e) {
            Log.e("RqGame.init()", e.toString());
        }
    }

    /**
     * The enum constant's name becomes the event name, and SdkCore lowercases it.
     */
    public static void sendEvent(SendEventName eventName, String eventValue){
        try {
            SdkCore.instance.sendEvent(eventName.toString(), eventValue);
        } catch (Exception e) {
            Log.e("RqGame.sendEvent()", e.toString());
        }
    }

    /**
     * Stores the callback on SdkCore for later use. If a pid above 0 is already known, it calls
     * the callback at once with newUser and newDevice both false. While the SDK is disabled the
     * callback is not stored.
     */
    public static void getPid(GetPidCallback callback){
        try {
            SdkCore instance = SdkCore.instance;
            if (!instance.enabled) {
                instance.log(SdkCore.LogLevel.info, "未启用", null);
                return;
            }
            instance.pidCallback = callback;
            if (instance.appInfo.pid > 0) {
                instance.pidCallback.complete(instance.appInfo.pid, false, false);
            }
        }catch (Exception e){
            Log.e("RqGame.getPid()", e.toString());
        }
    }
}
