// Stand-in: the ad plugin update server. Answers /plugin/check with the JSON of the plugin last
// published to it (md5 of its bytes, its file url on this server, the next check time from the
// request time) and serves that file under /plugin/file/. Runs on 127.0.0.1, any free port.
package com.vivo.adloadsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginUpdateServer {
    private final HttpServer server;
    private final AtomicInteger checks = new AtomicInteger();
    private final AtomicInteger downloads = new AtomicInteger();
    private volatile Published published;

    private static class Published {
        int pluginSv;
        int apiVersion;
        String pushId;
        byte[] file;
        String md5;
        long checkDelayMs;
    }

    public PluginUpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plugin/check", this::check);
        server.createContext("/plugin/file/", this::file);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Offers this plugin from now on; checks ask again checkDelayMs after they are answered. */
    public void publish(int pluginSv, int apiVersion, String pushId, byte[] file, long checkDelayMs) {
        publish(pluginSv, apiVersion, pushId, file, md5(file), checkDelayMs);
    }

    /** As above, announcing the given md5 for the file (a file that changed after it was announced). */
    public void publish(int pluginSv, int apiVersion, String pushId, byte[] file, String md5, long checkDelayMs) {
        Published p = new Published();
        p.pluginSv = pluginSv;
        p.apiVersion = apiVersion;
        p.pushId = pushId;
        p.file = file;
        p.md5 = md5;
        p.checkDelayMs = checkDelayMs;
        published = p;
    }

    public int checks() {
        return checks.get();
    }

    public int downloads() {
        return downloads.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange ex) throws IOException {
        checks.incrementAndGet();
        Published p = published;
        if (p == null) {
            send(ex, 404, "no plugin".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getQuery();
        int clientSv = query != null && query.startsWith("sv=") ? Integer.parseInt(query.substring(3)) : 0;
        try {
            JSONObject o = new JSONObject();
            o.put("pluginSv", p.pluginSv);
            o.put("pluginApiVersion", p.apiVersion);
            o.put("url", url() + "/plugin/file/adplugin_" + p.pluginSv + ".apk");
            o.put("md5", p.md5);
            o.put("applyNetType", new JSONArray().put(0));
            // 1: the client runs an older version and should update; 0: it is current.
            o.put("pushType", p.pluginSv > clientSv ? 1 : 0);
            o.put("pushId", p.pushId);
            o.put("nextRequestTime", System.currentTimeMillis() + p.checkDelayMs);
            send(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex) throws IOException {
        Published p = published;
        if (p == null || !ex.getRequestURI().getPath().endsWith("/adplugin_" + p.pluginSv + ".apk")) {
            send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        downloads.incrementAndGet();
        send(ex, 200, p.file);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
