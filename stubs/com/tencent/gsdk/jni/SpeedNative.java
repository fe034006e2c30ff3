// Stand-in for libgsdk.so, the speed SDK's native library: the native side of
// com.tencent.gsdk.jni.Speed (a Robolectric shadow hands each native call here). It speaks a plain
// protocol of its own: one JSON line over TCP to the control server (cloud config, speed session,
// CDN master) and UDP echo probes for delays, and calls back into GSDKJniApi the way the library
// does (_cloudExpressionJson, _getExtMsgParse, _setControlErrCode, _startTimerTask, _dataReport,
// _reportNetDelay). No traffic is accelerated.
package com.tencent.gsdk.jni;

import com.tencent.gsdk.SpeedInfo;
import com.tencent.gsdk.api.CdnNetCheck;
import com.tencent.gsdk.api.GSDKJniApi;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeedNative {
    public static final int VERSION = 230;
    static final int TIMEOUT_MS = 3000;

    private static int sdkId;
    private static boolean logDebug;
    private static final Map<String, List<String>> domainIps = new HashMap<>();
    private static final StringBuilder detail = new StringBuilder();
    private static final List<Integer> delays = new ArrayList<>();
    private static final Map<Integer, DatagramSocket> sockets = new HashMap<>();
    private static final AtomicInteger nextFd = new AtomicInteger(100);

    private static String sessionKey;   // "ip:port" of the game server being sped up
    private static String speedIp = "0.0.0.0";
    private static int speedPort = 0;
    private static int jumpDvalue = 100;
    private static String probeIp;      // target of executeTask
    private static int probePort;
    private static int lastDelay = -1;
    private static String kartinEdge = "";
    private static int kartinEdgePort = 0;

    private SpeedNative() {
    }

    // ---------- life cycle ----------

    public static int getCPPVersion() {
        return VERSION;
    }

    public static synchronized void init(int id, boolean enableLog) {
        sdkId = id;
        logDebug = enableLog;
    }

    public static void setLogDebug(boolean open) {
        logDebug = open;
    }

    public static void setAutoTest(int time) {
    }

    // ---------- control server ----------

    /**
     * One JSON request line, one JSON answer line. Errno: 0 ok, 1xxxx connect, 2xxxx send,
     * 3xxxx receive, 4xxxx bad JSON.
     */
    static Object[] ask(String ip, int port, String body) {
        Socket socket = new Socket();
        try {
            try {
                socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
                socket.setSoTimeout(TIMEOUT_MS);
            } catch (Exception e) {
                return new Object[]{10001, null};
            }
            try {
                OutputStream out = socket.getOutputStream();
                out.write((body + "\n").getBytes("UTF-8"));
                out.flush();
            } catch (Exception e) {
                return new Object[]{20001, null};
            }
            String line;
            try {
                line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
            } catch (Exception e) {
                return new Object[]{30001, null};
            }
            try {
                return new Object[]{0, new JSONObject(line)};
            } catch (Exception e) {
                return new Object[]{40001, null};
            }
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static int requestCloud(String ip, int port, String json) {
        Object[] answer = ask(ip, port, json);
        int errno = (Integer) answer[0];
        if (errno != 0)
            return errno;
        JSONObject cloud = (JSONObject) answer[1];
        GSDKJniApi._cloudExpressionJson(cloud.toString(), cloud.optString("speedip", "0.0.0.0"),
                cloud.optInt("speedport", 0), cloud.optString("proxyip", "0.0.0.0"), cloud.optInt("proxyport", 0));
        return 0;
    }

    /**
     * Asks the CDN master for the edge to probe; 0 and the edge on success, the server's errno or
     * the transport errno otherwise.
     */
    public static int cdnReqCloudMaster(String ip, int port, int appId, String openId) {
        JSONObject req = new JSONObject();
        try {
            req.put("appid", appId);
            req.put("openid", openId);
        } catch (Exception ignored) {
        }
        Object[] answer = ask(ip, port, req.toString());
        int errno = (Integer) answer[0];
        if (errno != 0)
            return errno;
        JSONObject reply = (JSONObject) answer[1];
        errno = reply.optInt("errno", -1);
        if (errno == 0) {
            String edge = reply.optString("edge", "");
            int colon = edge.lastIndexOf(':');
            kartinEdge = colon > 0 ? edge.substring(0, colon) : edge;
            kartinEdgePort = colon > 0 ? Integer.parseInt(edge.substring(colon + 1)) : 0;
        }
        return errno;
    }

    public static String getKartinEdge() {
        return kartinEdge;
    }

    /**
     * Opens a speed session for the game server gameIp:gamePort through the control server. The
     * answer is the session's config (GSDKJniApi._getExtMsgParse); errno != 0 from the server or a
     * failed exchange gives -3.
     */
    public static int startSpeed(String ctrlIp, int ctrlPort, String gameIp, int gamePort, int type,
                                 String extra, String json, int code, String openId, String speedHost,
                                 int speedHostPort, String ticket, int delay) {
        Object[] answer = ask(ctrlIp, ctrlPort, json);
        int errno = (Integer) answer[0];
        if (errno != 0) {
            GSDKJniApi._setControlErrCode(ctrlIp, ctrlPort, errno);
            return -3;
        }
        JSONObject ext = (JSONObject) answer[1];
        GSDKJniApi._getExtMsgParse(ext.toString());
        if (ext.optInt("errno", -1) != 0) {
            GSDKJniApi._setControlErrCode(ctrlIp, ctrlPort, ext.optInt("errno", -1));
            return -3;
        }
        synchronized (SpeedNative.class) {
            sessionKey = gameIp + ":" + gamePort;
            jumpDvalue = ext.optInt("jumpDvalue", 100);
            String speed = ext.optString("speedip", "");
            int colon = speed.lastIndexOf(':');
            if (colon > 0) {
                speedIp = speed.substring(0, colon);
                speedPort = Integer.parseInt(speed.substring(colon + 1));
            }
            delays.clear();
            lastDelay = -1;
        }
        GSDKJniApi._addStartDataReport("ticket", ticket);
        GSDKJniApi._startTimerTask(gameIp, gamePort);
        if (ext.optInt("cdn", 0) == 1)
            GSDKJniApi._startTimerTask();
        return 0;
    }

    public static int endSpeed(String domain, int port) {
        boolean had;
        synchronized (SpeedNative.class) {
            had = sessionKey != null;
            sessionKey = null;
        }
        if (had)
            GSDKJniApi._dataReport();
        return 0;
    }

    public static int forceEndSpeed(String domain, int port) {
        synchronized (SpeedNative.class) {
            sessionKey = null;
        }
        return 0;
    }

    public static boolean startDoubleNeg(int protocol, String ip, int port, String serverDomain) {
        return false;
    }

    public static synchronized String getSpeedIp() {
        return speedIp;
    }

    public static synchronized SpeedInfo getSpeedInfo(String ip, int port) {
        int status = (ip + ":" + port).equals(sessionKey) ? 1 : 0;
        return new SpeedInfo(status, lastDelay);
    }

    // ---------- detail log ----------

    public static synchronized void addDomainIp(String domain, String ip) {
        List<String> ips = domainIps.get(domain);
        if (ips == null)
            domainIps.put(domain, ips = new ArrayList<>());
        if (!ips.contains(ip))
            ips.add(ip);
    }

    public static synchronized void addDetailInfo(String domain, int port, String text, boolean internal) {
        detail.append(text);
    }

    public static void addMoniVipPort(String domain, int port) {
    }

    public static synchronized String getDetailInfo(String domain, int port) {
        return detail.toString();
    }

    // ---------- probes ----------

    public static synchronized int getSocketFd() {
        try {
            DatagramSocket socket = new DatagramSocket();
            socket.setSoTimeout(1000);
            int fd = nextFd.incrementAndGet();
            sockets.put(fd, socket);
            return fd;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized void closeSocketFd(int fd) {
        DatagramSocket socket = sockets.remove(fd);
        if (socket != null)
            socket.close();
    }

    public static int getUdpSendLoopFd() {
        return getSocketFd();
    }

    /**
     * One round trip in ms to ip:port: a UDP echo on the socket fd, or a TCP connect; -1 when
     * nothing came back.
     */
    static int probe(String ip, int port, boolean tcp, int fd) {
        if (ip == null || port <= 0)
            return -1;
        long start = System.currentTimeMillis();
        try {
            if (tcp) {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), 1000);
                socket.close();
            } else {
                DatagramSocket socket;
                synchronized (SpeedNative.class) {
                    socket = sockets.get(fd);
                }
                if (socket == null)
                    return -1;
                byte[] data = new byte[]{1, 2, 3, 4};
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
                socket.receive(new DatagramPacket(new byte[64], 64));
            }
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int doNetCheckOnce(String ip, int port, boolean isTcp, int fd) {
        return probe(ip, port, isTcp, fd);
    }

    public static int doNetCheckOnceInKartin(String edge, int isTcp, int port, int count, int timeOut) {
        int fd = getSocketFd();
        try {
            int sum = 0, got = 0;
            for (int i = 0; i < Math.max(count, 1); i++) {
                int d = probe(edge, port, isTcp == 1, fd);
                if (d >= 0) {
                    sum += d;
                    got++;
                }
            }
            return got == 0 ? -1 : sum / got;
        } finally {
            closeSocketFd(fd);
        }
    }

    public static int cdnDoNetCheckOnce(boolean isTcp, int fd, int repeat) {
        return probe(kartinEdge, kartinEdgePort, isTcp, fd);
    }

    public static int cdnDoNetCheckInKartin(int port, int udpTimes, int count, int timeout) {
        return doNetCheckOnceInKartin(kartinEdge, 0, port > 0 ? port : kartinEdgePort, count, timeout);
    }

    public static void checkAllDelay(int udpDelay, int lastDelay) {
        GSDKJniApi._addDataReport("check", udpDelay + "_" + lastDelay);
    }

    public static void cdnCheckAllDelay(int tcpDelay, int udpDelay) {
        GSDKJniApi._addDataReport("cdn", tcpDelay + "_" + udpDelay);
    }

    public static void startUdpSendLoop(int fd, String ip, int port, int len, int sleep, int protocol, int pkgId, int pkgNum) {
        for (int i = 0; i < pkgNum; i++) {
            probe(ip, port, false, fd);
        }
    }

    public static void startUdpRecvLoop(int fd, int loop, int pkgNum) {
    }

    // ---------- session timer ----------

    public static synchronized void initTask(String ip, int port) {
        probeIp = ip;
        probePort = port;
    }

    public static synchronized void endTask() {
        probeIp = null;
    }

    /**
     * One tick of the session timer: measures the game server's delay, keeps it for the report,
     * and reports a jump (a rise of more than jumpDvalue) to GSDKJniApi.
     */
    public static void executeTask() {
        String ip;
        int port;
        synchronized (SpeedNative.class) {
            ip = probeIp;
            port = probePort;
        }
        if (ip == null)
            return;
        int fd = getSocketFd();
        int delay = probe(ip, port, false, fd);
        closeSocketFd(fd);
        int previous;
        synchronized (SpeedNative.class) {
            previous = lastDelay;
            delays.add(delay);
            lastDelay = delay;
        }
        if (previous >= 0 && (delay < 0 || delay - previous > jumpDvalue)) {
            int netType = GSDKJniApi._getNetworkState();
            GSDKJniApi._reportNetDelay(1, delay, -1, -1, -1, -1, delay, previous,
                    GSDKJniApi._getWifiRssi(), netType);
        }
    }

    public static void cdnInitTask() {
    }

    public static void cdnEndTask() {
    }

    /**
     * One tick of the CDN timer: a CdnNetCheck of forwarding through the kartin edge (UDP)
     * against the direct path (TCP) for 300 ms; its verdict goes into the report.
     */
    public static void cdnExecTask() {
        int verdict = new CdnNetCheck().check(300, 10, 500);
        GSDKJniApi._addDataReport("cdncheck", String.valueOf(verdict));
    }

    public static synchronized String getDelayReportInfoString() {
        StringBuilder sb = new StringBuilder();
        for (Integer d : delays) {
            if (sb.length() > 0)
                sb.append(';');
            sb.append(d);
        }
        return sb.toString();
    }

    public static synchronized ArrayList<SpeedInfo> getDelayReportInfo() {
        ArrayList<SpeedInfo> list = new ArrayList<>();
        for (Integer d : delays)
            list.add(new SpeedInfo(sessionKey == null ? 0 : 1, d));
        return list;
    }
}
