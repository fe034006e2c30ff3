/*
 * Sends analytics events through the UserAction SDK and starts the SDK on the first event rather
 * than up front. init stores the channel, the log switch and the context in static fields. Each
 * report method builds a string map of parameters and ends in sendUserAction, which logs the
 * event, triggers the one-time SDK start through ensureInitialized and then passes the event to
 * UserAction.onUserAction. The initialized and initializing flags are shared between the
 * synchronized ensureInitialized and the SDK's init callbacks.
 */
package com.tencent.base.beacon;

import android.content.Context;
import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.beacon.upload.InitHandleListener;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.ProcessUtil;

import java.util.HashMap;
import java.util.Map;

public class BeaconHelper {
    /**
     * Drives both arguments of setLogAble and is also passed as the last argument of every
     * onUserAction call.
     */
    private static boolean logEnabled;
    private static Context appContext;
    private static String appChannel;
    /**
     * initialized becomes true only in onInitEnd; initializing stops a second start while the SDK
     * is still coming up.
     */
    private static volatile boolean initialized;
    private static volatile boolean initializing;

    /**
     * Only stores the values. Nothing reaches the SDK until the first report, when initSdk reads
     * them, so init has to run before any report call.
     */
    public static void init(String channel, boolean logEnable, Context context) {
        appChannel = channel;
        logEnabled = logEnable;
        appContext = context;
    }

    /**
     * The first call with both flags false starts the SDK and returns false at once, without
     * waiting for it. Later calls only log the flags and return initialized. Because the method is
     * synchronized, two threads cannot both see both flags false and start the SDK twice.
     * sendUserAction ignores the result, so events sent during start-up go straight to
     * onUserAction.
     */
    private static synchronized boolean ensureInitialized() {
        if (!initialized && !initializing) {
            initializing = true;
            initSdk();
            return false;
        }

        TLog.d("BeaconHelper", "hasInit:" + initialized + ", isIniting:" + initializing);
        return initialized;
    }

    private static void initSdk() {
        // Logging is switched before initUserAction so that the SDK's start-up output follows the
        // same switch.
        UserAction.setLogAble(logEnabled, logEnabled);
        final boolean isMainProcess = ProcessUtil.isMainProcess(appContext);
        UserAction.initUserAction(appContext, isMainProcess, 0L, new InitHandleListener() {
            @Override
            public void onInitEnd() {
                initialized = true;
                initializing = false;
                TLog.d("BeaconHelper", "onInitEnd, qimei:" + UserAction.getQIMEI());
            }

            @Override
            public void onStrategyQuerySuccess() {
                TLog.d("BeaconHelper", "onStrategyQuerySuccess");
                initializing = false;
            }
        });
        // The channel is set once initUserAction returns, not inside the init callbacks.
        UserAction.setChannelID(appChannel);
    }

    /**
     * The elapse argument always goes to the SDK, but param_Elapse is added only for elapse >= 0.
     * For example, elapse -1 sends params {SUC_URL=route} and nothing else.
     */
    public static void reportHttpSuccess(String route, long elapse, long size) {
        Map<String, String> params = new HashMap<>();
        params.put("SUC_URL", route);
        if (elapse >= 0)
            params.put("param_Elapse", "" + elapse);
        sendUserAction("HTTP", true, elapse, size, params);
    }

    public static void reportHttpFailure(String route, int failCode) {
        Map<String, String> params = new HashMap<>();
        params.put("FAIL_URL", route);
        params.put("param_FailCode", "" + failCode);
        // Failures pass -1 for both elapse and size.
        sendUserAction("HTTP", false, -1, -1, params);
    }

    public static void reportNoNetwork(String ip, int port) {
        Map<String, String> params = new HashMap<>();
        params.put("IP", ip);
        params.put("PORT", "" + port);
        // Sent as a successful Connect_NoNetwork event; reportWithReason stores NoNetwork under
        // param_FailCode.
        reportWithReason("Connect_NoNetwork", params, "NoNetwork");
    }

    /**
     * Each protocol result is counted twice: once under its own route and once under the aggregate
     * Protocol_all event.
     */
    public static void reportProtocolSuccess(String route, long elapse, long size) {
        reportSuccess(route, elapse, size);
        reportSuccess("Protocol_all", elapse, size);
    }

    public static void reportProtocolFailure(String route, String failCode) {
        // Both reports share this one map; the second put of param_FailCode writes the same value
        // again.
        Map<String, String> params = new HashMap<>();
        reportFailure(route, failCode, params);
        reportFailure("Protocol_all", failCode, params);
    }

    /**
     * 上报触发业务，params内会增加失败code，可以统计各种失败原因
     */
    public static void reportProtocolFailure(String route, String failCode, Map<String, String> params) {
        // The caller's map is copied so that putting param_FailCode leaves it unchanged; both
        // reports share the copy.
        Map<String, String> extra = new HashMap<>();
        extra.putAll(params);
        reportFailure(route, failCode, extra);
        reportFailure("Protocol_all", failCode, extra);
    }

    public static void reportSuccess(String event, long elapse, long size) {
        Map<String, String> params = new HashMap<>();
        if (elapse >= 0)
            params.put("param_Elapse", "" + elapse);
        sendUserAction(event, true, elapse, size, params);
    }

    public static void reportFailure(String event, String failCode) {
        reportFailure(event, failCode, null);
    }

    /**
     * A null map is replaced by a new one, and a null failCode leaves param_FailCode out. For
     * example, reportFailure(event, null) sends an empty map.
     */
    public static void reportFailure(String event, String failCode, Map<String, String> params) {
        if (params == null)
            params = new HashMap<>();
        if (failCode != null)
            params.put("param_FailCode", failCode);
        sendUserAction(event, false, -1, -1, params);
    }

    /**
     * 成功上报业务
     */
    public static void reportWithReason(String event, Map<String, String> params, String reason) {
        // The reason is stored under param_FailCode, but the event is sent with success true. With
        // a null map the reason is dropped and null is passed on as params.
        if (params != null) {
            params.put("param_FailCode", reason);
        }
        sendUserAction(event, true, -1, -1, params);
    }

    /**
     * Any exception from formatting, SDK start-up or the SDK call is caught and logged, so report
     * callers never see it.
     */
    public static void sendUserAction(String event, boolean success, long elapse, long size, Map<String, String> params) {
        try {
            // params is printed through the map's toString, for example {SUC_URL=/a,
            // param_Elapse=12}.
            TLog.d("BeaconHelper", String.format("onUserAction name:%s success:%b elapse:%d size:%d params:%s", event, success, elapse, size, params));
            ensureInitialized();
            UserAction.onUserAction(event, success, elapse, size, params, logEnabled);
        } catch (Exception e) {
            Log.e("BeaconHelper", e.toString());
        }
    }


}
