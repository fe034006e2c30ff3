/*
 * Performs HTTP work for native code. request runs a GET on a background thread and returns the
 * body through the native dataCallback. uploadLogFile starts a LogUploadThread with its arguments,
 * and internalUploadFile POSTs a file's bytes and returns the response text. Callers set mUrl,
 * mHeaders and mTimeout before calling request, because the worker thread reads them when it runs.
 */
package com.tencent.rtmp.net;

import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TXHttpUrlConnection {
    /**
     * Timeout in seconds, applied to both connect and read; 0 or below keeps the platform
     * defaults.
     */
    public int mTimeout = 0;
    public String mMethord = "GET";
    public String mUrl = null;
    /**
     * Optional extra request headers; null sends none.
     */
    public HashMap<String, String> mHeaders = null;
    private static final String TAG = "TXHttpUrlConnection";
    private long nativeHandle;

    private Thread mThread = null;

    /**
     * Each call starts a new thread, and mThread only remembers the latest one.
     */
    public void request() {
        mThread = new HttpRequestThread(this);
        mThread.start();
    }

    /**
     * Returns the body with line breaks removed, or an empty string when the status is not 200,
     * the connection fails or reading throws; it never returns null, so the log call and the
     * callback always get a string.
     */
    final String getOutputFromUrl(String url) {
        InputStream is = null;
        String output = "";
        StringBuffer buffer = new StringBuffer(output);
        try {
            is = getHttpConnection(url);
            if (null == is) return buffer.toString();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the body stream only for status 200, and null for other statuses or any exception
     * after the connection is opened; a malformed URL throws from new URL and is caught by
     * getOutputFromUrl.
     */
    private InputStream getHttpConnection(String url) throws IOException {
        InputStream is = null;
        URL urlObj = new URL(url);
        URLConnection urlConn = urlObj.openConnection();
        try {
            HttpURLConnection httpcon = (HttpURLConnection) urlConn;
            httpcon.setRequestMethod("GET");
            if(null != mHeaders) {
                for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                    httpcon.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (mTimeout > 0) {
                // Seconds to milliseconds: an mTimeout of 10 gives 10000 ms for each timeout.
                httpcon.setConnectTimeout(mTimeout * 1000);
                httpcon.setReadTimeout(mTimeout * 1000);
            }

            httpcon.connect();
            int txResponseCode = httpcon.getResponseCode();
            if (txResponseCode == HttpURLConnection.HTTP_OK) {
                is = httpcon.getInputStream();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return is;
    }

    public void uploadLogFile(String logFile, String url, String streamUrl) {
        new LogUploadThread(this, logFile, url, streamUrl).start();
    }

    /**
     * Implemented in native code; the GET thread calls it with error code 0 even when the body is
     * empty.
     */
    public native void dataCallback(String data, int error);

    /**
     * Returns the server's response text with line breaks removed, or an empty string if any step
     * fails, including a missing file.
     */
    final String internalUploadFile(String logFile, String url, String streamUrl) {
        String result = "";
        try {
            String version = "0.0.0";
            int[] versionArray = TXLivePusher.getSDKVersion();
            if (null != versionArray && versionArray.length >= 4) {
                version = String.format("%d.%d.%d.%d", versionArray[0], versionArray[1], versionArray[2], versionArray[3]);
            } else {
                TXLog.e("TXHttpUrlConnection", "TXRtmpApi.getSDKVersion failed");
            }

            url = url + "?streamUrl=" + URLEncoder.encode(streamUrl, "utf-8")
                    + "&platform=Android&sdkversion=" + version;
            File file = new File(logFile);
            HttpURLConnection url_con = (HttpURLConnection) new URL(url).openConnection();
            url_con.setDoOutput(true);
            url_con.setDoInput(true);
            // Only the connect timeout is set, at 5000 ms; reads use the platform default.
            url_con.setConnectTimeout(5000);
            url_con.setUseCaches(false);
            url_con.setRequestMethod("POST");

            url_con.setRequestProperty("Charsert", "UTF-8");
            url_con.setRequestProperty("Content-Type", "application/octet-stream;");
            // Content-Length is taken from file.length() before sending, so the file must not
            // change while it is being uploaded.
            url_con.setRequestProperty("Content-Length", String.valueOf(file.length()));

            OutputStream out = new DataOutputStream(url_con.getOutputStream());
            try {
                DataInputStream fs = new DataInputStream(new FileInputStream(file));
                try {
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    // Copies the file in 1024-byte pieces, writing only as many bytes as each read
                    // returned.
                    while ((bytes = fs.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                } finally {
                    fs.close();
                }
                out.flush();
            } finally {
                out.close();
            }

            try {
                // For an error status, getInputStream throws; the outer catch handles it and the
                // method returns an empty string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(url_con.getInputStream()));
                try {
                    String line = null;
                    result = "";
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }
                } finally {
                    reader.close();
                }
            } finally {
                url_con.disconnect();
            }
        } catch (Exception e) {
            TXLog.e("TXHttpUrlConnection", "uploadLogFile failed");
            e.printStackTrace();
        }


        return result;
    }
}
