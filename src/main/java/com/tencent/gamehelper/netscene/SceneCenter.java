/*
 * Routes network scenes to the server through one lazily created shared instance. send encodes the
 * scene body and hands it to NetManager, while getScene issues a GET through NetManager and
 * postScene a form-encoded POST with its own HttpClient; the last two always run on the executor.
 * Each path first checks connectivity and, when offline, delivers a -2 status and -1 error code on
 * the net-looper handler instead of sending. resolveHost may swap the host name in the URL for a
 * resolved IP and adds host headers, and normalizeCommand turns a command path into the key used
 * for tracking and reporting.
 */
package com.tencent.gamehelper.netscene;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.host.HostManager;
import com.tencent.base.beacon.BeaconHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.net.NetManager;
import com.tencent.gamehelper.net.NetTracker;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class SceneCenter {
    private static final String TAG = "SceneCenter";
    /**
     * volatile so that the double-checked locking in getInstance lets other threads see a fully
     * constructed instance.
     */
    private volatile static SceneCenter instance = null;
    private Context context;
    private NetManager netManager;
    private Handler handler;
    /**
     * One executor from NetManager, shared by getScene, postScene and by send when HostManager is
     * enabled.
     */
    private final ExecutorService executor;

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * keeps two racing threads from both constructing one.
     */
    public static SceneCenter getInstance() {
        if (instance == null) {
            synchronized (SceneCenter.class) {
                if (instance == null) {
                    instance = new SceneCenter();
                }
            }
        }
        return instance;
    }

    /**
     * The context comes from PushManager, so it has to be set there before the first getInstance
     * call; the handler runs on the net looper, which is where no-network callbacks are delivered.
     */
    private SceneCenter() {
        context = PushManager.getInstance().getContext();
        netManager = new NetManager();
        executor = netManager.createExecutor();
        handler = new Handler(DeviceInfo.getInstance().getNetLooper());
    }

    public void send(final BaseNetScene scene) {
        // When HostManager is enabled, doSend, including host resolution, runs on the executor;
        // otherwise doSend runs on the calling thread.
        if (HostManager.getInstance(context).isEnabled()) {
            NetManager.runOnExecutor(executor, new Runnable() {
                @Override
                public void run() {
                    doSend(scene);
                }
            });
        } else {
            doSend(scene);
        }
    }

    private void doSend(final BaseNetScene scene) {
        // The body is encoded before the cache and connectivity checks, so it is built even when
        // no request goes out.
        byte[] body = scene.encodeRequestBody();
        final ByteArrayEntity entity = new ByteArrayEntity(body);

        //cache case
        if (scene instanceof SceneCacheNetScene) {
            // A cached scene with a non-empty key first receives its stored response as a 200; the
            // method does not return here, so the network request still follows and the scene can
            // be handed two responses.
            SceneCacheNetScene cacheNetScene = (SceneCacheNetScene) scene;
            if (!TextUtils.isEmpty(cacheNetScene.getCacheKey())) {
                byte[] cachedResponse = cacheNetScene.getLastResponse();
                if (cachedResponse != null) {
                    cacheNetScene.handleResponse(HttpStatus.SC_OK, null, cachedResponse);
                }
            }
        }

        // Offline, nothing is sent and the scene is told through notifyNoNetwork.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            notifyNoNetwork(scene);
        } else {
            // The value from getContentType is used as the Content-Type. It defaults to form
            // encoding when null.
            String contentType = scene.getContentType();
            if (contentType == null) {
                contentType = "application/x-www-form-urlencoded";
            }

            String url = scene.getFullUrl();
            List<BasicHeader> headerList = scene.getExtraHeaders();
            if (headerList == null) {
                headerList = new ArrayList<BasicHeader>();
            }

            //resolve host
            long time =  System.currentTimeMillis();
            url = resolveHost(url, headerList);
            // responseTime holds only the time spent in resolveHost, measured before any request
            // is sent.
            scene.responseTime = System.currentTimeMillis() - time;

            // Content headers are appended after any host headers from resolveHost; the two
            // encrypt headers are sent with empty values.
            headerList.add(new BasicHeader(HTTP.CONTENT_TYPE, contentType));
            headerList.add(new BasicHeader("Content-Encrypt", ""));  //默认加密编码
            headerList.add(new BasicHeader("Accept-Encrypt", ""));

            Header[] headers = toHeaderArray(headerList);

            TLog.i(TAG, "*** send url = " + url);

            // The scene's timeout is written to the shared NetManager just before this request is
            // handed to it.
            netManager.setTimeout(scene.getTimeoutMs());
            // NetTracker gets the normalized command, so query strings and comment variants
            // collapse into one key.
            NetTracker.setCurrentCommand(normalizeCommand(scene.getCmdPath()));
            netManager.sendRequest(this.context, url, headers, entity, null, scene);
        }

    }

    /**
     * Runs on the net-looper handler; parseResult is called before the listener, both with status
     * -2, error code -1, the no-network message and null data.
     */
    private void notifyNoNetwork(final BaseNetScene scene) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                scene.parseResult(-2, -1, "无网络，请打开网络设置", null);
                if (scene.getListener() != null) {
                    scene.getListener().onNetEnd(-2, -1, "无网络，请打开网络设置", null, scene.getUserData());
                }
            }
        });
    }

    private String resolveHost(String url, List<BasicHeader> headerList) {
        String hostName;
        if (HostManager.getInstance(context).isEnabled()) {
            hostName = HostManager.getInstance(context).getHostName(url);
            String ip = HostManager.getInstance(context).getResolvedIp(hostName);
            headerList.add(new BasicHeader(HTTP.TARGET_HOST, hostName));  //domain name
            if (!TextUtils.isEmpty(ip)) {
                url = url.replace(hostName, ip);
            }
            headerList.add(new BasicHeader("X-Online-Host", hostName));
            headerList.add(new BasicHeader("x-tx-host", hostName));
        }
        return url;
    }

    /**
     * Copies the list into an array in the same order for the HTTP client API; an empty list
     * yields an empty array.
     */
    private Header[] toHeaderArray(List<BasicHeader> headerList) {
        //set headers
        Header[] headers = new Header[headerList.size()];
        for (int i = 0; i < headerList.size(); i++) {
            headers[i] = headerList.get(i);
        }
        return headers;
    }

    /**
     * GET path that always runs on the executor and sends only the headers from resolveHost,
     * without a Content-Type, encrypt headers, the scene's extra headers or a timeout setting.
     */
    public void getScene(final BaseNetScene scene) {
        NetManager.runOnExecutor(executor, new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyNoNetwork(scene);
                } else {
                    NetTracker.setCurrentCommand(normalizeCommand(scene.getCmdPath()));


                    List<BasicHeader> headerList = new ArrayList<>();
                    String url = scene.getFullUrl();
                    long time =  System.currentTimeMillis();
                    url = resolveHost(url, headerList);
                    scene.responseTime = System.currentTimeMillis() - time;

                    Header[] headers = toHeaderArray(headerList);


                    TLog.i(TAG, "doGetScene *** send url = " + url);
                    netManager.sendGet(context, url, headers, null, scene);
                }

            }
        });
    }

    /**
     * POST path that does not go through NetManager: it builds a new DefaultHttpClient per call,
     * applies the scene's timeout as both connect and read timeout, form-encodes getParams as
     * UTF-8, and calls the scene's onSuccess or onFailure directly on the executor thread.
     */
    public void postScene(final BaseNetScene scene) {
        NetManager.runOnExecutor(executor, new Runnable() {
            @Override
            public void run() {

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    notifyNoNetwork(scene);
                    return;
                }
                HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, scene.getTimeoutMs());
                client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, scene.getTimeoutMs());


                List<NameValuePair> postList = new ArrayList<>();
                Set<Map.Entry<String, Object>> params = scene.getParams().entrySet();
                Iterator<Map.Entry<String, Object>> it = params.iterator();
                TLog.i(TAG, "doPostScene url:" + scene.getFullUrl());

                while (it.hasNext()) {
                    Map.Entry<String, Object> entry = it.next();
                    String key = entry.getKey();
                    // Each value must be non-null because toString is called on it; numbers are
                    // sent as their decimal text, e.g. a roleId of 0L becomes 0.
                    String value = entry.getValue().toString();
                    postList.add(new BasicNameValuePair(key, value));
                }

                long start = 0L;
                long beaconReportSize = 0L;
                long reportCost = 0L;
                start = System.currentTimeMillis();
                List<BasicHeader> headerList = new ArrayList<>();
                // The cookie from the scene is sent as the Cookie header.
                headerList.add(new BasicHeader("Cookie", scene.getCookie()));
                String url = scene.getFullUrl();
                url = resolveHost(url, headerList);
                Header[] headers = toHeaderArray(headerList);
                // responseTime here covers building headers and resolving the host; it is later
                // added to the request time in the reported cost.
                scene.responseTime = System.currentTimeMillis() - start;
                HttpPost httpPost = new HttpPost(url);
                httpPost.setHeaders(headers);
                // Kept as the body when no response text could be read; its bytes are what
                // onFailure receives in that case.
                String result = "unknow";
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(postList, HTTP.UTF_8));
                    long reqTime = System.currentTimeMillis();
                    HttpResponse httpResponse = client.execute(httpPost);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    // On 200 the whole body is read as text and reported with cost = request time
                    // + responseTime, e.g. 120 ms + 5 ms = 125 ms, and its byte length; the bytes
                    // go to onSuccess and the host is reported as good.
                    if (statusCode == HttpStatus.SC_OK) {
                        InputStream inputStream = httpResponse.getEntity().getContent();
                        result = StringUtils.readStreamToString(inputStream);

                        byte reportResult[] = result.getBytes();
                        beaconReportSize = reportResult.length;

                        reportCost = System.currentTimeMillis() - reqTime;
                        reportCost += scene.responseTime;


                        if (null != reportResult) {
                            beaconReportSize = reportResult.length;
                        }
                        BeaconHelper.reportHttpSuccess(normalizeCommand(scene.getCmdPath()), reportCost, beaconReportSize);

                        scene.onSuccess(HttpStatus.SC_OK, null, reportResult);
                        HostManager.getInstance(context).reportHostResult(httpPost.getURI().getAuthority(), true);
                        inputStream.close();
                    } else {
                        // On any other status the host is reported as failed, the status code is
                        // reported, and the body is read if possible, else result stays at its
                        // earlier value before going to onFailure.
                        HostManager.getInstance(context).reportHostResult(httpPost.getURI().getAuthority(), false);
                        BeaconHelper.reportHttpFailure(normalizeCommand(scene.getCmdPath()), statusCode);
                        try {
                            HttpEntity httpEntity = httpResponse.getEntity();
                            InputStream inputStream = httpEntity.getContent();
                            result = StringUtils.readStreamToString(inputStream);
                        } catch (Exception e) {
                            TLog.printStackTrace(e);
                        }
                        scene.onFailure(statusCode, null, result.getBytes(), null);
                    }
                    // Reached for every HTTP status; after a non-200 reply the cost and size
                    // passed here are still 0.
                    BeaconHelper.reportProtocolSuccess(normalizeCommand(scene.getCmdPath()), reportCost, beaconReportSize);
                } catch (IOException e) {
                    // An IOException from sending or reading is reported as protocol failure "-5",
                    // marks the host failed, and reaches the scene as status -1 with the
                    // exception.
                    BeaconHelper.reportProtocolFailure(normalizeCommand(scene.getCmdPath()), "-5");
                    HostManager.getInstance(context).reportHostResult(httpPost.getURI().getAuthority(), false);
                    e.printStackTrace();
                    scene.onFailure(-1, null, result.getBytes(), e);
                }
            }
        });
    }

    /**
     * Strips the query string, then folds comment paths into fixed buckets for reporting, e.g.
     * "a/comment/up?id=3" becomes "comment/up". Order matters because the first contains() match
     * wins.
     */
    private String normalizeCommand(String cmd) {
        try {
            String scmd = null;
            // Everything from the first '?' onward is dropped; a path without one is kept whole.
            int idx = cmd.indexOf("?");
            if (idx > -1) {
                scmd = cmd.substring(0, idx);
            } else {
                scmd = cmd;
            }
            TLog.d("xx", "scmd:" + scmd);
            cmd = scmd;
        } catch (Throwable th) {

        }
        //用于细化上报
        if (cmd.contains("comment/timeline")) {
            cmd = "comment/timeline";
        } else if (cmd.contains("comment/to")) {
            cmd = "comment/to";
        } else if (cmd.contains("comment/up")) {
            cmd = "comment/up";
        } else if (cmd.contains("hotcomment")) {
            cmd = "hotcomment";
        }
        return cmd;
    }
}
