/*
 * Handles the result of uploading one cached event. Success removes that event from the local
 * queue, and a failure ends the current upload so the heartbeat can try again later.
 */
package com.taldalor.rqgame;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendCallback implements EventCache.ResultCallback {

    public final EventCache.ResultCallback callback;

    public ResendCallback(EventCache.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ec = jsonObject.optInt("ec", -1);
            // Only ec 0 and -1 are acted on, and these are the only values doPost produces. The
            // wrapped callback gets a fixed message, not the server body.
            if (ec == 0) {
                // 本地事件已发送 删除
                EventUploader.removeSentEvent();

                // 调用原始的回调函数
                if (callback != null) {
                    callback.onResult("重发数据成功");
                }
            } else if (ec == -1) {
                // 网络连接失败，结束本次发送
                EventUploader.sending = false;
                // 调用原始的回调函数
                if (callback != null) {
                    callback.onResult("{网络连接失败，请重试}");
                }
            }
        } catch (JSONException e) {
            EventUploader.sending = false;
            e.printStackTrace();
        }
    }
}
