/*
 * Keeps static state for uploading locally stored events, and reads and writes the spLocalData
 * preferences. Events sit as JSON strings in eventCache under keys "1", "2", and so on, and
 * sentIndex counts how many have been sent. startSending begins a pass, and sendNextEvent hands
 * the entry at sentIndex+1 to EventCache. removeSentEvent deletes that entry, advances sentIndex
 * and continues, until sentIndex reaches eventCount. appContext and eventCache must be set before
 * these methods run.
 */
package com.taldalor.rqgame;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader {
  public static Context appContext;

  /**
   * Chooses the SharedPreferences getter by the runtime type of defaultValue, so the default must
   * match the stored type. A stored value of another type makes the getter throw
   * ClassCastException, and a null or unlisted default type returns null.
   */
  public static Object getLocalValue(String key, Object defaultValue) {
    SharedPreferences sp = appContext.getSharedPreferences("spLocalData", Context.MODE_PRIVATE);
    if (defaultValue instanceof Boolean) {
      return sp.getBoolean(key, (boolean) defaultValue);
    }
    if (defaultValue instanceof Float) {
      return sp.getFloat(key, (float) defaultValue);
    }
    if (defaultValue instanceof Integer) {
      return sp.getInt(key, (int) defaultValue);
    }
    if (defaultValue instanceof Long) {
      return sp.getLong(key, (long) defaultValue);
    }
    if (defaultValue instanceof String) {
      return sp.getString(key, (String) defaultValue);
    }
    return null;
  }

  public static void putLocalValue(String key, Object value) {
    HttpHelper.putPreference(appContext, "spLocalData", key, value);
  }

  public static boolean sending;
  public static Map<String, String> eventCache;
  public static int eventCount;
  public static int sentIndex;

  public static void startSending() {
    // The flag keeps a second pass from starting while one is running.
    if (sending) return;
    sending = true;
    sendNextEvent();
  }

  public static void sendNextEvent() {
    // Once every counted event is sent, the counters and the stored eventApiIndex reset to 0, so
    // numbering restarts at "1".
    if (sentIndex == eventCount) {
      // 都上报过了
      sending = false;
      eventCount = 0;
      sentIndex = 0;
      putLocalValue("eventApiIndex", 0);
      return;
    }

    String str = eventCache.get("" + (sentIndex + 1));
    // A missing entry (its number counted but not yet stored) ends this pass and clears sending,
    // so the next startSending goes on from it.
    if (str == null) { sending = false; return; }
    try {
      JSONObject data = new JSONObject(str);
      String event = data.optString("event", "null");
      String param = data.optString("value", "null");
      String time = data.optString("time", "null");
      EventCache.instance.sendLocalEvent(event, param, time);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Wipes spEventApiData, the in-memory cache, both counters and eventApiIndex together, so stored
   * and cached state stay in step, then sends an exception event.
   */
  public static void clearOverflowEvents() {
    SdkCore.instance.log(SdkCore.LogLevel.error, "上报事件", "发送EventAPI溢出上限,清空所有上报事件");
    SharedPreferences.Editor editor = appContext.getSharedPreferences("spEventApiData", Context.MODE_PRIVATE).edit();
    editor.clear();
    editor.apply();
    eventCache.clear();
    eventCount = 0;
    sentIndex = 0;
    EventUploader.putLocalValue("eventApiIndex", 0);
    RqGame.sendEvent(RqGame.SendEventName.exception, null);
  }

  public static void removeSentEvent() {
    SharedPreferences sp = appContext.getSharedPreferences("spEventApiData", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    // This key is the one sendNextEvent just read, so removal must come before sentIndex++.
    // Incrementing first would delete the next unsent event.
    editor.remove("" + (sentIndex + 1));
    editor.apply();
    eventCache.remove("" + (sentIndex + 1));
    sentIndex++;
    sendNextEvent();
  }

  /**
   * 收到新pid时调用
   */
  public static void onPidReceived(int pid, boolean newUser, boolean newDevice) {
    // Non-positive pids are ignored. A valid one is stored, persisted along with isRegistered, and
    // then passed to the pid callback.
    if (pid <= 0) return;

    // 存储pid
    SdkCore.instance.appInfo.pid = pid;
    putLocalValue("isRegistered", true);
    putLocalValue("PID", SdkCore.instance.appInfo.pid);
    if (SdkCore.instance.pidCallback != null) {
      SdkCore.instance.pidCallback.complete(SdkCore.instance.appInfo.pid, newUser, newDevice);
    }
    SdkCore.instance.log(SdkCore.LogLevel.info, "PID", "" + SdkCore.instance.appInfo.pid);
  }
}
