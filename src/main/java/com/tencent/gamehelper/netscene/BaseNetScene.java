package com.tencent.gamehelper.netscene;

import android.os.Handler;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the app's server. A scene names its path and params; SceneCenter sends the
 * form-encoded body (params plus the common client params) to the API host, and the reply
 * {"result", "returnCode", "returnMsg", "data"} is handed to parseResult and then to the
 * OnNetEndListener as (result, returnCode, returnMsg, whole reply, user data), both on the net
 * looper's handler. An unreadable reply gives (-1, -1).
 */
public abstract class BaseNetScene {
    private static final String TAG = "BaseNetScene";
    protected static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    /** Time spent before the request went out (host resolution), set by SceneCenter. */
    public long responseTime;

    private OnNetEndListener listener;
    private Object userData;
    private boolean fromCache;
    private boolean ignoreCache;
    private Handler handler;

    protected abstract String getCmdPath();

    protected abstract Map<String, Object> getParams();

    protected abstract int parseResult(int errType, int errCode, String errMsg, JSONObject data);

    public String getFullUrl() {
        return GlobalConfig.getApiBaseUrl() + getCmdPath();
    }

    public String getCookie() {
        return "";
    }

    /** Content type of the body; null means form encoding. */
    public String getContentType() {
        return null;
    }

    protected List<BasicHeader> getExtraHeaders() {
        return null;
    }

    protected int getTimeoutMs() {
        return DEFAULT_TIMEOUT_MS;
    }

    public void setListener(OnNetEndListener listener) {
        this.listener = listener;
    }

    public void setCallback(OnNetEndListener listener) {
        setListener(listener);
    }

    public void setOnNetEndListener(OnNetEndListener listener) {
        setListener(listener);
    }

    public OnNetEndListener getListener() {
        return listener;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setIgnoreCache(boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    public boolean isIgnoreCache() {
        return ignoreCache;
    }

    /**
     * Adds the client params every request carries; values the scene set itself are kept.
     */
    public boolean fillCommonParams(Map<String, Object> params) {
        if (params == null) return false;
        putIfAbsent(params, "cChannelId", PushManager.getInstance().getChannelId());
        putIfAbsent(params, "cGameId", GlobalConfig.gameId);
        putIfAbsent(params, "userId", GlobalPreferences.getInstance().getString("user_id"));
        putIfAbsent(params, "token", GlobalPreferences.getInstance().getString("token"));
        putIfAbsent(params, "cSystem", DeviceInfo.getInstance().getPlatform());
        putIfAbsent(params, "cSystemVersionName", DeviceInfo.getInstance().getOsVersion());
        putIfAbsent(params, "cClientVersionName", DeviceInfo.getInstance().getVersionName());
        putIfAbsent(params, "cClientVersionCode", DeviceInfo.getInstance().getVersionCode());
        putIfAbsent(params, "cRand", System.currentTimeMillis());
        return true;
    }

    private static void putIfAbsent(Map<String, Object> params, String key, Object value) {
        if (!params.containsKey(key) && value != null) {
            params.put(key, value);
        }
    }

    /** Form-encoded params and common params. */
    public byte[] encodeRequestBody() {
        Map<String, Object> params = getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        fillCommonParams(params);
        return toFormBody(params);
    }

    /** Form-encoded params of the scene alone, without the common params. */
    protected byte[] buildPlainBody() {
        return toFormBody(getParams());
    }

    private static byte[] toFormBody(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(urlEncode(entry.getKey())).append('=')
                        .append(urlEncode(String.valueOf(entry.getValue())));
            }
        }
        try {
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return sb.toString().getBytes();
        }
    }

    protected static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Called with every live response body; cache scenes store it. */
    protected void onResponseBody(byte[] data) {
    }

    /** The last stored response, or null; cache scenes read it back. */
    protected byte[] getLastResponse() {
        return null;
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject json = null;
        try {
            json = responseBody == null ? null : new JSONObject(new String(responseBody, "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            TLog.e(TAG, "bad response of " + getCmdPath());
        }
        if (json == null) {
            deliver(-1, -1, "数据解析失败", null);
            return;
        }
        int result = json.optInt("result", -1);
        int returnCode = json.optInt("returnCode", -1);
        if (!fromCache && result == 0 && returnCode == 0) {
            onResponseBody(responseBody);
        }
        deliver(result, returnCode, json.optString("returnMsg"), json);
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        TLog.e(TAG, "request failed " + getCmdPath() + " status " + statusCode);
        deliver(-1, statusCode, "网络请求失败，请稍后重试", null);
    }

    /** parseResult, then the listener, on the net looper. */
    protected void deliver(final int errType, final int errCode, final String errMsg, final JSONObject data) {
        if (handler == null) {
            handler = new Handler(DeviceInfo.getInstance().getNetLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                parseResult(errType, errCode, errMsg, data);
                OnNetEndListener l = getListener();
                if (l != null) {
                    l.onNetEnd(errType, errCode, errMsg, data, getUserData());
                }
            }
        });
    }
}
