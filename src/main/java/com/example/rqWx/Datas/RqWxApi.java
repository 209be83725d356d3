/*
 * Turns HTTP GET requests into JSON string callbacks and keeps retrying until the network answers.
 * loopSendGetApi calls get, which enqueues an OkHttp call and reports either a failure envelope
 * with ec -1 or a success envelope with ec 0 that holds the raw body. The loop then unwraps a
 * success for the caller, or waits and starts a new request after a failure. Callbacks run on
 * OkHttp's background threads, not the caller's thread.
 */
package com.example.rqWx.Datas;

import com.example.rqWx.RqWx;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RqWxApi {
    public static final String TAG = "RqWxApi";
    /** 重试间隔(毫秒) */
    private static final long RETRY_INTERVAL_MS = 1000;

    /**
     * Each call builds a new client. The interceptor adds the same four headers to every request
     * that client sends.
     */
    private static OkHttpClient genericClient() {
        return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("Content-Type","application/json;charset=UTF-8")
                        .addHeader("Accept-Encoding", "gzip, deflate")
                        .addHeader("Connection", "keep-alive")
                        .addHeader("Accept", ":application/json")
                        .build();
                return chain.proceed(request);
            }
        }).build();
    }

    /**
     * Only a transport failure reaches onFailure. Any HTTP status, error codes included, goes to
     * onResponse and is reported as ec 0.
     */
    private static void get(String path, RqWx.Event callback) {
        OkHttpClient client = genericClient();
        Request request = new Request.Builder()
                .url(path)
                .build();
        //连接服务器
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(callback == null) return;
                callback.cb("{\"ec\":-1,\"msg\":\"网络连接失败，请重试...\"}");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(callback == null) return;
                String res = response.body().string();
                // The body is quoted so it nests as a string. For example, {"openid":"x"} becomes
                // {"ec":0,"data":"{\"openid\":\"x\"}"}, and the loop later unwraps it back to the
                // original text.
                callback.cb("{\"ec\":0,\"data\":"+JSONObject.quote(res)+"}");
            }
        });
    }

    /**
     * 循环发起请求,直到获取网络数据
     * @param path 请求地址
     * @param callback 触发反馈该接口/网络请求数据,触发异步回调
     */
    public static void loopSendGetApi(final String path, final RqWx.Event callback) {
        get(path, new RqWx.Event() {
            @Override
            public void cb(String msg) {
                // With ec 0 the unwrapped body goes to the caller. With ec -1 this thread sleeps
                // one second and a new request starts, so retries never stop while the network is
                // down. A parse error or an interrupt ends the chain without calling the caller.
                try {
                    JSONObject jsobj = new JSONObject(msg);
                    int ec = jsobj.optInt("ec", -1);
                    if(ec == 0) {
                        if (callback != null) {
                            String msgdata = jsobj.optString("data", "");
                            callback.cb(msgdata);
                        }
                    } else if(ec == -1) {
                        // 网络连接失败，延时后重试
                        Thread.sleep(RETRY_INTERVAL_MS);
                        loopSendGetApi(path, callback);
                    }
                } catch(JSONException | InterruptedException e) {}
            }
        });
    }
}
