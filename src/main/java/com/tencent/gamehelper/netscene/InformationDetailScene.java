/*
 * Loads the detail of one information item from "/game/detailinfov2" and reports load time and
 * failures to GameStatReporter. sendAsync can also perform the POST itself with HttpURLConnection
 * on the network looper thread, handing the status, headers and body to onSuccess or onFailure.
 * startTime is taken in the constructor, so the reported duration runs from construction to the
 * call of parseResult.
 */
package com.tencent.gamehelper.netscene;

import android.os.Handler;

import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class InformationDetailScene extends BaseNetScene {
    private Map<String, Object> params;
    /**
     * This is the base report id: failures are reported under reportId + 26 and timing under
     * reportId + 25, so reportId 100 uses 126 and 125.
     */
    private int reportId;
    private long infoId;
    private long startTime;
    public InformationDetailScene(long infoId, int game_id, int pos, int reportId) {
        params = new HashMap<String, Object>();
        params.put("iInfoId", infoId);
        params.put("gameId", game_id);
        params.put("pos", pos);
        params.put("apiVersion", 1);
        this.reportId = reportId;
        this.infoId = infoId;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Merges extra request values into params and replaces any with the same key, including
     * iInfoId or gameId; a null map is ignored. It must run before sending for the values to be
     * part of the request.
     */
    public void addParams(Map<String, Object> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/detailinfov2";
    }

    @Override
    protected Map<String, Object> getParams() {
        return this.params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String errMsg, JSONObject data) {
        // A failure report is made only when either code is nonzero, while the timing report below
        // runs for every result.
        if (errType != 0 || errCode != 0) {
            GameStatReporter.reportDetailResult(reportId + 26, errType, errCode, errMsg, data);
        }
        GameStatReporter.reportDetailConsumeTime(reportId + 25, "资讯详情信息拉取次数", getFullUrl(), "InformationDetailActivity", infoId + "", (int)(System.currentTimeMillis() - startTime));
        return 0;
    }

    public void sendAsync() {
        // The Handler is bound to the net looper from DeviceInfo, so the request and the onSuccess
        // or onFailure call run on that thread and not on the caller's.
        Handler handler = new Handler(DeviceInfo.getInstance().getNetLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream outputStream = null;
                InputStream inputStream = null;
                int code = -1;
                HttpURLConnection connection = null;
                OutputStream out = null;
                try {
                    URL url = new URL(getFullUrl());
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // fillCommonParams is given this scene's params map just before the body is
                    // encoded.
                    fillCommonParams(params);
                    byte[] body = encodeRequestBody();
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    connection.setDoOutput(true);
                    connection.connect();

                    //get stream
                    out = connection.getOutputStream();
                    //send data
                    out.write(body);
                    out.flush();
                    // For status 400 and above, HttpURLConnection.getInputStream throws
                    // IOException, so those replies reach the catch block with code already set
                    // instead of the else branch below.
                    code = connection.getResponseCode();
                    inputStream = connection.getInputStream();
                    Map<String, List<String>> headerFields = connection.getHeaderFields();
                    outputStream = new ByteArrayOutputStream();
                    // The body is copied in 1024-byte chunks until read returns -1, which leaves
                    // the whole reply in content.
                    byte[] bb = new byte[1024];
                    int len = inputStream.read(bb);
                    while (len != -1) {
                        outputStream.write(bb, 0, len);
                        len = inputStream.read(bb);
                    }
                    connection.disconnect();
                    byte[] content = outputStream.toByteArray();
                    //handle content and headers
                    List<BasicHeader> headerList = new ArrayList<>();
                    for (Map.Entry<String, List<String>> headerField : headerFields.entrySet()) {
                        String key = headerField.getKey();
                        List<String> value = headerField.getValue();
                        // Each value list is flattened by List.toString, so two values appear as
                        // "[a, b]", and key + "" turns a null key into the text "null".
                        headerList.add(new BasicHeader(key + "", value != null ? value.toString(): ""));
                    }
                    Header[] headers = new Header[headerList.size()];
                    for (int i = 0; i < headers.length; i++) {
                        headers[i] = headerList.get(i);
                    }
                    if (code == HttpURLConnection.HTTP_OK) {
                        onSuccess(code, headers, content);
                    } else {
                        onFailure(code, headers, content, null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // code stays -1 when the failure comes before a response code is read, and
                    // headers and body are passed as null.
                    onFailure(code, null, null, e);
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // disconnect also runs here to cover the paths where an exception skipped the
                    // call after reading.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });

    }
}
