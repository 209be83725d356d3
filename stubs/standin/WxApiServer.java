// Stand-in for the WeChat API (sign-in service): a small HTTP server on 127.0.0.1. GET
// /sns/oauth2/access_token answers an access_token and an openid derived from the app id and the
// code (an app id it was not given gets an error answer); GET /sns/userinfo answers nickname,
// headimgurl and sex, derived from the openid, for an access token it issued.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WxApiServer {
    private final HttpServer server;
    private final List<String> appIds;
    private final Map<String, String> openIdByToken = new ConcurrentHashMap<>();

    /** Serves on the given port (0: any free one) for the app ids given. */
    public WxApiServer(int port, String... appIds) throws IOException {
        this.appIds = Arrays.asList(appIds);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sns/oauth2/access_token", this::accessToken);
        server.createContext("/sns/userinfo", this::userInfo);
        server.start();
    }

    /** The host to put in RqWxConstants.wxApiHost. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String appId = q.get("appid"), code = q.get("code");
        if (!appIds.contains(appId)) {
            answer(ex, "{\"errcode\":40013,\"errmsg\":\"invalid appid\"}");
        } else if (code == null || code.isEmpty()) {
            answer(ex, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
        } else {
            String openId = "o" + sha1(appId + ":" + code).substring(0, 27);
            String token = sha1("token:" + appId + ":" + code);
            openIdByToken.put(token, openId);
            answer(ex, "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"openid\":\"" + openId
                    + "\",\"scope\":\"snsapi_userinfo\"}");
        }
    }

    private void userInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String openId = openIdByToken.get(String.valueOf(q.get("access_token")));
        if (openId == null) {
            answer(ex, "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}");
        } else if (!openId.equals(q.get("openid"))) {
            answer(ex, "{\"errcode\":40003,\"errmsg\":\"invalid openid\"}");
        } else {
            int sex = Character.digit(openId.charAt(1), 16) % 2 + 1;
            answer(ex, "{\"openid\":\"" + openId + "\",\"nickname\":\"wx_" + openId.substring(1, 7)
                    + "\",\"sex\":" + sex + ",\"headimgurl\":\"" + host() + "/headimg/" + openId + "\"}");
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
