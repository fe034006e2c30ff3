package com.tencent.gamehelper.net;

import android.content.Context;

import com.tencent.base.beacon.BeaconHelper;
import com.tencent.gamehelper.netscene.BaseNetScene;
import com.tencent.host.HostManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends scene requests with Apache HttpClient on a small thread pool and hands the reply to the
 * scene: onSuccess for HTTP 200, onFailure with the status (or -1 when no reply came) otherwise.
 */
public class NetManager {
    private static final int POOL_SIZE = 4;
    private volatile int timeoutMs = 15 * 1000;
    private ExecutorService executor;

    public synchronized ExecutorService createExecutor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "net-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    public static void runOnExecutor(ExecutorService executor, Runnable runnable) {
        executor.execute(runnable);
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** POSTs entity to url; contentType, when given, replaces the Content-Type header. */
    public void sendRequest(Context context, String url, Header[] headers, HttpEntity entity,
                            String contentType, BaseNetScene scene) {
        HttpPost post = new HttpPost(url);
        post.setHeaders(headers);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        post.setEntity(entity);
        execute(context, post, scene);
    }

    /** GETs url, with params (may be null) added to its query. */
    public void sendGet(Context context, String url, Header[] headers, Map<String, Object> params,
                        BaseNetScene scene) {
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder(url);
            sb.append(url.contains("?") ? '&' : '?');
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(encode(entry.getKey())).append('=')
                        .append(encode(String.valueOf(entry.getValue()))).append('&');
            }
            url = sb.substring(0, sb.length() - 1);
        }
        HttpGet get = new HttpGet(url);
        get.setHeaders(headers);
        execute(context, get, scene);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void execute(final Context context, final HttpUriRequest request, final BaseNetScene scene) {
        final int timeout = timeoutMs;
        final String command = NetTracker.getCurrentCommand();
        createExecutor().execute(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpParams httpParams = client.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
                HttpConnectionParams.setSoTimeout(httpParams, timeout);
                String authority = request.getURI().getAuthority();
                long start = System.currentTimeMillis();
                boolean delivered = false;
                try {
                    HttpResponse response = client.execute(request);
                    int status = response.getStatusLine().getStatusCode();
                    byte[] body = read(response.getEntity());
                    Header[] headers = response.getAllHeaders();
                    if (status == HttpStatus.SC_OK) {
                        HostManager.getInstance(context).reportHostResult(authority, true);
                        BeaconHelper.reportHttpSuccess(command, System.currentTimeMillis() - start,
                                body == null ? 0 : body.length);
                        delivered = true;
                        scene.onSuccess(status, headers, body);
                    } else {
                        HostManager.getInstance(context).reportHostResult(authority, false);
                        BeaconHelper.reportHttpFailure(command, status);
                        scene.onFailure(status, headers, body, null);
                    }
                } catch (IOException | RuntimeException e) {
                    if (delivered) {
                        e.printStackTrace();
                        return;
                    }
                    HostManager.getInstance(context).reportHostResult(authority, false);
                    BeaconHelper.reportHttpFailure(command, -1);
                    scene.onFailure(-1, null, null, e);
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        });
    }

    private static byte[] read(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
