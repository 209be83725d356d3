/*
 * Unwraps doPost's envelope for a caller. On success only the response body is passed on; on a
 * network or HTTP failure a RetryTask posts the same URL and body again after a delay.
 */
package com.taldalor.rqgame;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryCallback implements EventCache.ResultCallback {

    final EventCache.ResultCallback callback;

    final String url;
    final RequestBody body;

    public RetryCallback(EventCache.ResultCallback callback, String url, RequestBody body) {
        this.callback = callback;
        this.url = url;
        this.body = body;
    }

    @Override
    public void onResult(String result) {
        try {
            JSONObject outerJsonObj = new JSONObject(result);
            int ec = outerJsonObj.optInt("ec", -1);

            if (ec == 0) {
                String data = outerJsonObj.optString("data", "");
                // 将响应数据交给原始回调
                if (callback != null) {
                    callback.onResult(data);
                }
            } else if (ec == -1)
            {
                // 网络连接失败，延时后重试
                Thread retryThread = new Thread(new RetryTask(this));
                retryThread.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
