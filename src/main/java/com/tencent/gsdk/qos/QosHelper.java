package com.tencent.gsdk.qos;

import com.tencent.gsdk.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Network QoS guarantee for a speed session. When a delay jump is seen with QoS switched on by the
 * cloud, doQos asks the QoS server (SvrIp) on a worker thread: request type 1 fetches the
 * guarantee terms (cached), the optional second request finds the public IP, and type 2 starts
 * the guarantee for the game's IPs. doUnQos cancels it (type 3).
 * QosWorked: 0 not tried, 1 guaranteed, -1 refused or failed, -2 conditions not met (a delay
 * already below the guaranteed one, from the fourth try of a session on).
 */
public class QosHelper {
    public static String Appid = "";
    public static String SdkVer = "";
    public static String Openid = "";
    public static String SvrIp = "qos.accel-b.example";

    static volatile boolean isDoingReqQos = false;
    static volatile boolean isDoingReqUnQos = false;

    static QosRsp1 sQosRsp1 = null;
    static QosRsp3 sQosRsp3 = null;

    public static volatile int QosWorked = 0;
    /** 1 once a guarantee is in place in this speed session. */
    public static volatile int QosFlag = 0;
    /** The delay the guarantee keeps, when the terms name one. */
    public static volatile int QosAdj = 0;
    public static volatile String QosSid = "";
    public static volatile String QosPip = "";

    private static int retryCount = 0;
    private static int lastSignal = -1;

    /** First-stage answer: the terms of the guarantee. */
    static class QosRsp1 {
        int result = -1;
        int adjFlag = 0;
        int ensureAdj = 0;
        String secondReqInfo = "";
    }

    /** Start answer: the session to cancel later. */
    static class QosRsp3 {
        int result = -1;
        String sessionId = "";
    }

    public static void init(String appId, String sdkVer) {
        Appid = appId;
        SdkVer = sdkVer;
    }

    public static void setUserName(String openid) {
        Openid = openid == null ? "" : openid;
    }

    /**
     * Resets the per-session state at the start of a speed session; the cached terms stay.
     */
    public static void clearFlag() {
        QosFlag = 0;
        QosWorked = 0;
        QosAdj = 0;
        QosSid = "";
        QosPip = "";
        retryCount = 0;
    }

    /**
     * Called on each delay jump of a session. Once a guarantee is in place (QosFlag 1) further
     * jumps ask nothing; until then each jump asks again, counting the tries.
     */
    public static void doQos(int curDelay, int signal, List ipList) {
        retryCount++;
        if (QosFlag != 0 || isDoingReqQos)
            return;
        lastSignal = signal;
        new Thread(new QosAdjustTask(curDelay, retryCount, ipList), "QosAdjust").start();
    }

    public static void doUnQos() {
        new Thread(new QosCancelTask(), "QosCancel").start();
    }

    static void log(int level, String msg) {
        if (level == 0)
            Logger.d("[qos] " + msg);
        else
            Logger.e("[qos] " + msg);
    }

    private static JSONObject baseRequest(int type) throws Exception {
        JSONObject req = new JSONObject();
        req.put("appid", Appid);
        req.put("sdkver", SdkVer);
        req.put("type", type);
        req.put("openid", Openid);
        return req;
    }

    /**
     * Fetches the terms; true when the server answered result 0.
     */
    static boolean req1() throws Exception {
        String resp = QosHttpClient.sendRequest(SvrIp, baseRequest(1).toString());
        log(0, "请求保障条件：" + resp);
        QosRsp1 rsp = new QosRsp1();
        try {
            JSONObject json = new JSONObject(resp);
            rsp.result = json.optInt("result", -1);
            rsp.adjFlag = json.optInt("adjFlag", 0);
            rsp.ensureAdj = json.optInt("ensureAdj", 0);
            rsp.secondReqInfo = json.optString("secondReqInfo", "");
        } catch (Exception e) {
            rsp.result = -1;
        }
        if (rsp.result != 0) {
            QosWorked = -1;
            return false;
        }
        sQosRsp1 = rsp;
        return true;
    }

    /**
     * The second request: secondReqInfo is a URL that answers with the device's public IP.
     */
    static void req2() {
        String pip = QosHttpClient.get(sQosRsp1.secondReqInfo).trim();
        QosPip = pip;
        log(0, "公网IP：" + pip);
    }

    /**
     * Starts the guarantee for the given IPs.
     */
    static void reqQos(List ipList) throws Exception {
        JSONObject req = baseRequest(2);
        JSONArray ips = new JSONArray();
        if (ipList != null) {
            for (Object ip : ipList)
                ips.put(String.valueOf(ip));
        }
        req.put("ips", ips);
        req.put("pip", QosPip);
        req.put("signal", lastSignal);
        String resp = QosHttpClient.sendRequest(SvrIp, req.toString());
        log(0, "请求保障结果：" + resp);
        QosRsp3 rsp = new QosRsp3();
        try {
            JSONObject json = new JSONObject(resp);
            rsp.result = json.optInt("result", -1);
            rsp.sessionId = json.optString("sessionId", "");
        } catch (Exception e) {
            rsp.result = -1;
        }
        sQosRsp3 = rsp;
        if (rsp.result == 0) {
            QosWorked = 1;
            QosFlag = 1;
            QosSid = rsp.sessionId;
        } else {
            QosWorked = -1;
        }
    }
}
