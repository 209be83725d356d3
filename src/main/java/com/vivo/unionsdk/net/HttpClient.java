/*
 * HTTP helpers built on HttpURLConnection: a POST that parses the body, a POST that returns the
 * "data" map, and a stream download. All three share open for url resolution, timeouts, form
 * encoding and the status check. Work runs via ThreadUtils.runOnWorkerThread, and each listener is
 * answered on that worker thread. Any failure, whether a non-200 status or any thrown error,
 * reaches onDataLoadFailed as an HttpError, and the connection is released on every path.
 */
package com.vivo.unionsdk.net;

import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.config.RequestOptions;
import com.vivo.unionsdk.sec.core.io.StreamUtils;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The client's HTTP requests. Each runs on a worker thread and answers its listener there. Urls
 * go through ResourceStrings.resolve (the one address setting).
 */
public class HttpClient {

    /**
     * Values for the method argument of open: POST sends the params as a form body, GET puts them
     * in the query.
     */
    public static final int METHOD_POST = 0;
    public static final int METHOD_GET = 1;

    private static final String TAG = "HttpClient";

    /**
     * POSTs the params and hands the answer to the parser.
     */
    public static <T> void request(final String url, final Map<String, String> params,
                                   final ResponseListener<T> listener, final ResponseParser<T> parser) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                T result;
                HttpURLConnection conn = null;
                try {
                    conn = open(url, METHOD_POST, params);
                    String body;
                    // The stream is closed before parsing, so the parser works only on the text.
                    try (InputStream in = conn.getInputStream()) {
                        body = StreamUtils.readText(in, null);
                    }
                    result = parser.parse(body);
                } catch (HttpError e) {
                    listener.onDataLoadFailed(e);
                    return;
                } catch (Throwable t) {
                    LOG.e(TAG, "request " + url, t);
                    listener.onDataLoadFailed(new HttpError(HttpError.NETWORK_ERROR, String.valueOf(t)));
                    return;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Called after the try, so an exception thrown by the success listener is not
                // turned into a failure call on the same listener.
                listener.onDataLoadSucceeded(result);
            }
        });
    }

    /**
     * POSTs the params (with the device params when the options carry a context); the result's
     * data is the answer's "data" object as a String to String map.
     */
    public static void request(String url, Map<String, String> params,
                               ResponseListener<DataResult> listener, RequestOptions options) {
        // Merged into a new map, so the device params never land in the caller's map. Null params
        // give just the device params, or an empty form.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (options != null && options.getContext() != null) {
            UrlHelpers.appendDeviceParams(options.getContext(), all);
        }
        request(url, all, listener, new ResponseParser<DataResult>() {
            @Override
            protected DataResult parseData(JSONObject json) {
                DataResult result = new DataResult();
                result.setData(JsonParser.jsonToStringMap(json.optJSONObject("data")));
                return result;
            }
        });
    }

    /**
     * Downloads the url (GET puts the params in the query) and hands the body stream over.
     */
    public static void request(final String url, final int method, final Map<String, String> params,
                               final StreamLoadListener listener, RequestOptions options) {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url, method, params);
                    // The stream is only valid during onStreamLoaded: it is closed and the
                    // connection dropped once the listener returns. An exception from the listener
                    // becomes a failure call.
                    try (InputStream in = conn.getInputStream()) {
                        listener.onStreamLoaded(in);
                    }
                } catch (HttpError e) {
                    listener.onDataLoadFailed(e);
                } catch (Throwable t) {
                    LOG.e(TAG, "download " + url, t);
                    listener.onDataLoadFailed(new HttpError(HttpError.NETWORK_ERROR, String.valueOf(t)));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(String url, int method, Map<String, String> params)
            throws Exception {
        // Resolved first, so the GET params are appended to the final address.
        String target = ResourceStrings.resolve(url);
        if (method == METHOD_GET) {
            target = UrlHelpers.appendParams(target, params);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        // Allows 10 s to connect and 15 s per read. A timeout is thrown and reported to the
        // listener as NETWORK_ERROR.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        if (method == METHOD_POST) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The query builder is reused on an empty base, and any leading ? is removed, so the
            // body is bare fields such as a=1&b=2.
            String body = UrlHelpers.appendParams("", params);
            if (body.startsWith("?")) {
                body = body.substring(1);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the status sends the request and waits for the answer. Any status other than
        // 200, including other 2xx codes, is treated as an error.
        int status = conn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // Disconnected here because the caller's conn stays null when open throws, so the
            // caller's finally cannot release this connection.
            conn.disconnect();
            throw new HttpError(status, "http status " + status);
        }
        return conn;
    }
}
