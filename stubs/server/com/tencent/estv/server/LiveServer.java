// Stand-in for the live SDK's game server (not rebuilt here), for tests and runs: an HTTP server on
// 127.0.0.1 that answers /v1/core/auth, /v1/tvservice/get_tab_list and
// /v1/tvservice/get_popup_win_cfg with the data the run gives it, and serves files under /files/.
// A request whose X-ESTV-Token is not the SHA-256 of path, "?" + query, body and the app's secret
// key is refused with result 1001.
package com.tencent.estv.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LiveServer {
    private final HttpServer server;
    private final String secretKey;
    /** config_key values by key; auth answers those the request asks for. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    /** data of get_tab_list and get_popup_win_cfg (JSON); a null popup config is refused. */
    public volatile String tabList = "{\"product_tab_list\":[]}";
    public volatile String popupCfg;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public LiveServer(String secretKey) throws IOException {
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves data and gives its url. */
    public String addFile(String name, byte[] data) {
        files.put("/files/" + name, data);
        return url() + "/files/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (files.containsKey(path)) {
            send(exchange, 200, files.get(path));
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String signed = path + "?" + (query == null ? "" : query) + new String(body, StandardCharsets.UTF_8) + secretKey;
        JsonObject answer = new JsonObject();
        if (!sha256(signed).equals(exchange.getRequestHeaders().getFirst("X-ESTV-Token"))) {
            answer.addProperty("result", 1001);
        } else if (path.equals("/v1/core/auth")) {
            answer.add("data", auth(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()));
        } else if (path.equals("/v1/tvservice/get_tab_list")) {
            answer.add("data", JsonParser.parseString(tabList));
        } else if (path.equals("/v1/tvservice/get_popup_win_cfg") && popupCfg != null) {
            answer.add("data", JsonParser.parseString(popupCfg));
        } else {
            answer.addProperty("result", 1004);
        }
        if (!answer.has("result")) {
            answer.addProperty("result", 0);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject auth(JsonObject request) {
        JsonObject configKey = new JsonObject();
        for (JsonElement key : request.getAsJsonArray("config_key")) {
            String value = config.get(key.getAsString());
            if (value != null) {
                configKey.addProperty(key.getAsString(), value);
            }
        }
        JsonObject data = new JsonObject();
        data.add("config_key", configKey);
        JsonArray apList = new JsonArray();
        apList.add(url());
        data.add("api_ap_list", apList);
        data.addProperty("auth_token", UUID.randomUUID().toString());
        return data;
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }

    public static String sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
