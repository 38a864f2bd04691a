// Stand-in for the estv HTTP library's client (outside code, not available here): posts a body
// with headers and downloads bytes over HTTP with HttpURLConnection. Calls run on the caller's
// thread; the callback gets the body of a 2xx answer, else the HTTP code (-1 for an I/O failure).
package com.tencent.estv.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void doRequest(String url, String body, Map<String, String> headers, HttpCallback callback) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes(StandardCharsets.UTF_8));
            os.close();
            byte[] response = read(conn);
            if (response == null) {
                callback.onFail(conn.getResponseCode(), conn.getResponseMessage());
            } else {
                callback.onSuccess(new String(response, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            callback.onFail(-1, e.toString());
        }
    }

    public void download(String url, HttpFileCallback callback) {
        try {
            HttpURLConnection conn = open(url);
            byte[] response = read(conn);
            if (response == null) {
                callback.onFail(conn.getResponseCode(), conn.getResponseMessage());
            } else {
                callback.onSuccess(response);
            }
        } catch (IOException e) {
            callback.onFail(-1, e.toString());
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    /** The body of a 2xx answer, or null. */
    private static byte[] read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            return null;
        }
        InputStream is = conn.getInputStream();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            is.close();
        }
    }
}
