/*
 * Shared network and storage helpers: an asynchronous OkHttp POST, a retrying wrapper around it,
 * AES encryption for identifiers and a typed SharedPreferences writer. Every finished request is
 * reported as a JSON envelope whose ec is 0 with the body under data, or -1 for any failure.
 * RetryCallback and ResendCallback branch on that ec field.
 */
package com.taldalor.rqgame;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * 执行HTTP POST请求并返回结果
     */
    public static void doPost(String url, RequestBody body, final EventCache.ResultCallback callback) {
        // The callback runs on an OkHttp worker thread, not on the caller's thread. If building or
        // enqueuing the request throws, as with a malformed URL, the error is only printed and the
        // callback is never called.
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // 异步发送请求
            HttpClient.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    try {
                        // 请求失败时返回错误信息
                        JSONObject obj = new JSONObject();
                        obj.put("ec", -1);
                        obj.put("msg", "网络连接失败");
                        callback.onResult(obj.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An HTTP error status is a failed request, like a lost connection.
                    if (!response.isSuccessful()) {
                        // The response is closed before rerouting so its connection is released. A
                        // status such as 500 then produces the same ec -1 envelope as a lost
                        // connection.
                        response.close();
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // 处理请求成功的响应
                    String responseBody = new String(response.body().string().getBytes("UTF-8"), "UTF-8");

                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("ec", 0);
                        obj.put("data", responseBody);
                        callback.onResult(obj.toString()); // 返回响应数据
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用AES算法加密数据
     */
    public static String encryptAes(byte[] data, String base64Key) throws GeneralSecurityException {
        // 解码Base64格式的密钥
        byte[] keyBytes = Base64.decodeBase64(base64Key);
        // 创建AES密钥
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

        // 使用ECB模式和PKCS5Padding填充初始化加密器
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The decoded key must be 16, 24 or 32 bytes, or init throws a GeneralSecurityException to
        // the caller. ECB uses no IV, so equal inputs give equal outputs.
        cipher.init(Cipher.ENCRYPT_MODE, key); // 初始化为加密模式

        // 执行加密
        byte[] encryptedData = cipher.doFinal(data);
        // 返回Base64编码的加密数据并移除换行符
        return Base64.encodeBase64String(encryptedData).replaceAll("\r", "").replaceAll("\n", "");
    }

    /**
     * SdkCore.init sets this from the app's ApplicationInfo, and it is then reported as the
     * package name.
     */
    public static String cachedPackageName;

    /**
     * 保存数据到SharedPreferences
     */
    public static void putPreference(Context context, String spName, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The value's runtime type picks the editor method. Anything other than Boolean, Float,
        // Integer or Long is cast to String, so a type such as Double throws ClassCastException.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value); // 保存Boolean类型
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value); // 保存Float类型
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value); // 保存Integer类型
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value); // 保存Long类型
        } else {
            editor.putString(key, (String) value); // 保存String类型
        }
        editor.apply(); // 应用更改
    }

    /**
     * 执行HTTP POST请求，网络连接失败时延时重试
     */
    public static void post(String url, RequestBody body, final EventCache.ResultCallback callback) {
        // 调用doPost方法发送请求
        doPost(url, body, new RetryCallback(callback, url, body));
    }

}
