/*
 * Turns a game event into a timestamped JSON record and numbers it with the shared EventUploader
 * counter. The record is stored both in SharedPreferences and in memory before an upload starts.
 * Login, register and single-event sends are passed straight through to GameApi.
 */
package com.taldalor.rqgame;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCache 
{
    public interface ResultCallback {
        void onResult(String result);
    }

    public static EventCache instance = new EventCache();

    /**
     * The key is the counter after it is incremented. With eventCount at 41, the record is stored
     * under "42" and "eventApiIndex" becomes 42. Once the counter reaches 5000, overflow events
     * are cleared and this event is not kept.
     */
    public void addEvent(String eventName, String eventValue)
    {
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", eventName);
            obj.put("value", eventValue);
            obj.put("time", System.currentTimeMillis());
            EventUploader.eventCount ++;
            if (EventUploader.eventCount >= 5000) {
                EventUploader.clearOverflowEvents();
                return;
            }
            SdkCore.instance.log(SdkCore.LogLevel.info, "上报事件", "添加本地缓存事件数据，事件名称:" + eventName + ",参数:" + eventValue + ",时间戳:" + System.currentTimeMillis() +",事件编号:" + EventUploader.eventCount);
            HttpHelper.putPreference(EventUploader.appContext, "spEventApiData", EventUploader.eventCount + "", obj.toString());
            EventUploader.eventCache.put(EventUploader.eventCount + "", obj.toString());
            EventUploader.putLocalValue("eventApiIndex", EventUploader.eventCount);
            EventUploader.startSending();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login() {
        GameApi.instance.login();
    }

    public void register() {
        GameApi.instance.register();
    }

    public void sendLocalEvent(String eventName, String eventValue, String timestamp){
        GameApi.instance.sendLocalEvent(eventName, eventValue, timestamp);
    }
}
