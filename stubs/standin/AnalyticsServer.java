// Stand-in for the analytics server behind RqGame.init's base URL: a small HTTP server on
// 127.0.0.1 that takes GameApi's form posts (action register, login, event) at /api/v1, hands out
// pids per device and records logins and events so that a run can print them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsServer {
    private final HttpServer server;
    private final Map<String, Integer> pidByDevice = new HashMap<>();
    /** Every form post received, in order: the decoded fields of each. */
    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1", this::handle);
        server.start();
    }

    /** The base URL to hand to RqGame.init (the SDK appends /api/v1). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The posts of one action, in the order they arrived. */
    public List<Map<String, String>> posts(String action) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (posts) {
            for (Map<String, String> post : posts) {
                if (action.equals(post.get("action"))) list.add(post);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        posts.add(form);
        String answer;
        if ("register".equals(form.get("action"))) {
            String device = form.get("package") + "|" + form.get("androidid") + "|" + form.get("imei") + "|" + form.get("mac");
            Integer pid;
            boolean isNew;
            synchronized (pidByDevice) {
                pid = pidByDevice.get(device);
                isNew = pid == null;
                if (isNew) {
                    pid = pidByDevice.size() + 1000;
                    pidByDevice.put(device, pid);
                }
            }
            int flag = isNew ? 1 : 0;
            answer = "{\"pid\":" + pid + ",\"newPid\":" + flag + ",\"newDeviceId\":" + flag + "}";
        } else if ("login".equals(form.get("action")) || "event".equals(form.get("action"))) {
            answer = "{\"code\":0,\"pid\":" + form.get("pid") + "}";
        } else {
            answer = "{\"code\":1,\"msg\":\"unknown action\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
