package com.taldalor.rqgame;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request that HttpClient.client sends and the status code that comes back.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        SdkCore.instance.log(SdkCore.LogLevel.info, "请求", request.method() + " " + request.url());
        // An IOException from proceed passes through, so a failed request gets only the request
        // line logged.
        Response response = chain.proceed(request);
        // The body is not read here, so the response reaches the caller unconsumed.
        SdkCore.instance.log(SdkCore.LogLevel.info, "响应", response.code() + " " + request.url());
        return response;
    }
}
