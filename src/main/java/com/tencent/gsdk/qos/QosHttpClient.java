package com.tencent.gsdk.qos;

import com.tencent.gsdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the QoS server and returns its answer.
 */
final class QosHttpClient {
    static final int TIMEOUT_MS = 5000;

    /**
     * svr is "host[:port]"; the body is posted to http://svr/qos. Returns the response text, or ""
     * when the request fails.
     */
    static String sendRequest(String svr, String body) {
        return send("http://" + svr + "/qos", "POST", body);
    }

    /**
     * GETs a full URL and returns its text, "" on failure.
     */
    static String get(String url) {
        return send(url, "GET", null);
    }

    private static String send(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("qos http " + conn.getResponseCode() + " from " + url);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0)
                buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Logger.e("qos request failed, " + url + ":" + e.getMessage());
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
