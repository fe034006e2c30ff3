/*
 * Keeps all of its state in static fields and exposes static entry points that start and stop
 * periodic timer tasks around the Speed module, collect network and device measurements, and parse
 * two kinds of cloud JSON into settings. Measurements flow into the shared map sReportData,
 * through _addDataReport and through the jumpvalue buckets that _reportNetDelay fills. _dataReport
 * merges that map with the Speed delay report, sends the result as one user action and then clears
 * the map. _cloudExpressionJson fills the mKartin settings and rule maps that the getters return,
 * and saveKartinReason checks the end rules against each _reportNetDelay measurement. None of this
 * shared state is synchronized except the volatile foreground flag.
 */
package com.tencent.gsdk.api;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.gsdk.GSDKPlatform;
import com.tencent.gsdk.SpeedManager;
import com.tencent.gsdk.core.ExpressionEvaluator;
import com.tencent.gsdk.core.KartinParams;
import com.tencent.gsdk.core.ProbeResult;
import com.tencent.gsdk.jni.Speed;
import com.tencent.gsdk.qos.QosHelper;
import com.tencent.gsdk.utils.BeaconUserAction;
import com.tencent.gsdk.utils.NeighborInfoHelper;
import com.tencent.gsdk.utils.DevicesInfo;
import com.tencent.gsdk.utils.GSDKUtils;
import com.tencent.gsdk.utils.LocationHelper;
import com.tencent.gsdk.utils.Logger;
import com.tencent.gsdk.utils.NetStatsUtils;
import com.tencent.gsdk.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSDKJniApi {
    /**
     * Timer for the endpoint task. It is non-null from a _startTimerTask(ip, port) call until
     * _finishTimerTask cancels it.
     */
    private static Timer mTimer = null;
    /**
     * Collects report fields between flushes. _addDataReport joins repeated values under one key
     * with ';', and _reportNetDelay fills the keys jumpvalue0 to jumpvalue8. _dataReport copies
     * the map into each report and clears it afterwards. It is a plain HashMap with no locking.
     */
    public static HashMap<String, String> sReportData = new HashMap();
    /**
     * Wi-Fi signal string captured by _getWifiSigInfo. The next _reportNetDelay uses it once and
     * then resets it to "-1_-1_-1_-1". It is empty until the first capture.
     */
    private static String sWifiSigInfo = "";
    /**
     * Endpoint of the running task. _startTimerTask compares against it to decide whether a new
     * call restarts the timer or does nothing.
     */
    private static String lastIp;
    private static int lastPort;
    /**
     * Marked volatile, so a write on one thread is seen by other threads without locking. Nothing
     * in this class reads it.
     */
    volatile public static boolean isOnForeground = true;

    public static int getKartinSwitch() {
        return mKartinSwitch;
    }

    public static boolean getJumpQos() {
        return mJumpQos;
    }

    /**
     * This value can be overwritten later. Every _getExtMsgParse call that passes the errno check
     * sets the flag again from its qos field.
     */
    public static void setJumpQos(boolean qos) {
        mJumpQos = qos;
    }

    public static int getKartinCtrlRetryInterval() {
        return mKartinCtrlRetryInterval;
    }

    public static boolean getKartinCDN() {
        return mKartinCDN;
    }

    public static boolean getKartinReport() {
        return mKartinReport;
    }

    public static int getKartinDirectMax() {
        return mKartinDirectMax;
    }

    public static String getKartinSpeedip() {
        return mKartinSpeedip;
    }

    public static int getKartinSpeedport() {
        return mKartinSpeedport;
    }

    public static String getKartinRProxyIp() {
        return mKartinRProxyIp;
    }

    public static int getKartinRPort() {
        return mKartinRPort;
    }

    public static String getKartinAProxyIp() {
        return mKartinAProxyIp;
    }

    public static int getKartinAport() {
        return mKartinAport;
    }

    public static int getKartinDelay() {
        return mKartinDelay;
    }

    /**
     * Returns the current object. _cloudExpressionJson replaces it with a new SpeedConfig on every
     * call, so a reference kept from an earlier call keeps showing the older values.
     */
    public static SpeedConfig getKartinCloudConfig() {
        return mKartinCloudConfig;
    }

    /**
     * Starts the periodic endpoint task, or leaves it running when the same ip and port are passed
     * again. If either value changes (nulls are compared without error), it stops the running
     * timers through _finishTimerTask and starts again. _finishTimerTask also stops the CDN timer,
     * so switching endpoints ends that task as well.
     */
    public static void _startTimerTask(String ip, int port) {
        if (mTimer != null) {
            if ((ip == null ? lastIp != null : !ip.equals(lastIp)) || lastPort != port) {
                _finishTimerTask();
            } else {
                return;
            }
        }
        lastIp = ip;
        lastPort = port;

        // Speed.initTask completes before the timer is created, because the schedule below fires
        // the first run at once.
        Speed.initTask(lastIp, lastPort);
        ForegroundExecTask task = new ForegroundExecTask();
        mTimer = new Timer();
        // The first run happens after 0 ms. Later runs follow every 5000 ms with fixed-delay
        // scheduling on the timer's own thread, until cancelled.
        mTimer.schedule(task, 0, 5000);
    }

    /**
     * Stops each of the two timers only if it is running, and tells Speed to end the matching
     * task. When nothing is running it does nothing, so repeated calls have no further effect.
     */
    public static void _finishTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            // Set to null so the next _startTimerTask sees no running task and starts a new one.
            mTimer = null;
            Speed.endTask();
        }

        if (mCdnTimer != null) {
            mCdnTimer.cancel();
            mCdnTimer = null;
            Speed.cdnEndTask();
        }
    }

    /**
     * Returns the network state code from DevicesInfo. Elsewhere in this class, 4 is treated as
     * Wi-Fi and 1 to 3 as mobile types.
     */
    public static int _getNetworkState() {
        return DevicesInfo.getNetworkState(SpeedManager.getInstance().getContext());
    }

    public static int _getWifiRssi() {
        return DevicesInfo.getWifiRssi(SpeedManager.getInstance().getContext());
    }

    /**
     * Stores value under key, joining it to any existing value with ';'. For example, adding "a"
     * and then "b" under "client" stores "a;b".
     */
    public static void _addDataReport(String key, String value) {
        if (sReportData.containsKey(key) == false) {
            sReportData.put(key, value);
            return;
        }
        String joined = sReportData.get(key);
        joined += ";" + value;
        sReportData.put(key, joined);
    }

    /**
     * A separate map for start-time fields, filled by _addStartDataReport with the same ';'
     * joining. _dataReport does not read it.
     */
    public static HashMap<String, String> sStartReportData = new HashMap();

    public static void _addStartDataReport(String key, String value) {
        // The map is public and can be set to null from outside, so it is recreated on demand
        // before use.
        if (sStartReportData == null) {
            sStartReportData = new HashMap<>();
        }
        if (sStartReportData.containsKey(key) == false) {
            sStartReportData.put(key, value);
            return;
        }
        String joined = sStartReportData.get(key);
        joined += ";" + value;
        sStartReportData.put(key, joined);
    }

    /**
     * Builds one report from the Speed delay report string, sReportData and device details, sends
     * it as a single user action, and starts a new report window. When Speed returns nothing, no
     * report is sent and the collected sReportData is discarded.
     */
    public static void _dataReport() {
        HashMap<String, String> dataMap = new HashMap<>();

        String reportData = Speed.getDelayReportInfoString();
        if (reportData != null && reportData.length() > 0) {
            // Each ';'-separated item becomes normalvalueN, where N is its position in the list.
            // Empty items are skipped without shifting later indexes: "a;;b" gives normalvalue0=a
            // and normalvalue2=b. String.split also drops trailing empty items.
            String[] reportList = reportData.split(";");

            int index = 0;
            for (index = 0; index < reportList.length; index++) {
                if (reportList[index].length() > 0) {
                    dataMap.put("normalvalue" + index, reportList[index]);
                }
            }

            // detail info
            String extData = Speed.getDetailInfo("", 0).replace("\n", " ");
            dataMap.put("extra", extData);

            // report time param
            long endTime = System.currentTimeMillis();
            String startTimeString = Long.toString(GSDKPlatform.sStartTime);
            String endTimeString = Long.toString(endTime);
            String orgTimeString = Long.toString(GSDKPlatform.sOrigTime);
            dataMap.put("origtime", orgTimeString);
            dataMap.put("starttime", startTimeString);
            dataMap.put("endtime", endTimeString);

            // direct and svr key
            dataMap.put("sdirect", SpeedManager.getInstance().getCloudToken());
            dataMap.put("sforward", SpeedManager.getInstance().getDataKey());
            // The user id is the zone id and the open id joined with '_'.
            String userID = SpeedManager.getInstance().getZoneId() + "_" + SpeedManager.getInstance().getOpenId();
            dataMap.put("openid", userID);

            // wmac + cell info
            String wmac = DevicesInfo.getRouterMac() + "_" + DevicesInfo.getWifiFrequency() +
                    "_" + DevicesInfo.getWifiSSID() + "_" + DevicesInfo.getGatewayAddress();
            dataMap.put("wmac", wmac);
            dataMap.put("pcell", DevicesInfo.getPhoneCellInfo());

            // report other info
            _addDataReport("client", "qosworked:" + QosHelper.QosWorked);
            _addDataReport("client", "qosflag:" + QosHelper.QosFlag);
            _addDataReport("client", "qos:" + QosHelper.QosAdj);
            _addDataReport("client", "qossid:" + QosHelper.QosSid);
            _addDataReport("client", "qosip:" + QosHelper.QosPip);

            // Network counters at the start and now, in the form time_stats;time_stats. The end
            // time is converted from milliseconds to seconds.
            String sysData = NetStatsUtils.startTime + "_" + NetStatsUtils.formatStats(NetStatsUtils.startStats) + ";" + endTime / 1000 + "_" + NetStatsUtils.formatStats(NetStatsUtils.readStats());
            _addDataReport("sysdataall", sysData);

            // append key//value for report
            int dataIndex = 0;
            // putAll runs after the fixed fields, so a key in sReportData with the same name as
            // one of them replaces it. The loop only logs: it steps from jumpvalue0 for as many
            // keys as sReportData holds, and a missing key logs null.
            if (sReportData.size() > 0) {
                dataMap.putAll(sReportData);
                for (dataIndex = 0; dataIndex < sReportData.size(); dataIndex++) {
                    String key = "jumpvalue" + dataIndex;
                    String value = dataMap.get(key);
                    Logger.i("report " + key + ":" + value);
                }
            }

            // report action
            boolean result = BeaconUserAction.onUserAction(BeaconUserAction.SPEED_REPORT_EVENT_NAME,
                    true, 0, -1, dataMap, true);
            Logger.d("report eventname:" + BeaconUserAction.SPEED_REPORT_EVENT_NAME + ",result: " + result + ",origtime:" +
                    orgTimeString + ",starttime:" + startTimeString + ",endtime:" + endTimeString);

            // debug mode
            Iterator iter = dataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Logger.debug("report mna_normal_p key: " + ((String) entry.getKey()) + " value: " + ((String) entry.getValue()));
                if (Logger.getDebug() && entry.getKey() != null && ((String) entry.getKey()).contains("normalvalue")) {
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    Speed.addDetailInfo("", 0, key + ":" + value, false);
                }
            }

            // Starts the next window and empties the collected fields, including the jumpvalue
            // buckets, so each value is sent at most once.
            GSDKPlatform.sStartTime = System.currentTimeMillis();
            sReportData.clear();
        } else {
            // Nothing to send. The collected fields are dropped and sStartTime is left unchanged,
            // so the next report's window still begins at the old start time.
            Logger.i("data report list is null");
            sReportData.clear();
        }
    }

    public static String _getCurrentOpenid() {
        return SpeedManager.getInstance().getOpenId();
    }

    /**
     * Defaults used until _cloudExpressionJson sets them. mKartinSwitch goes back to 31 on each
     * accepted message that has no control field.
     */
    private static int mKartinSwitch = 31;
    private static String mKartinSpeedip = "0.0.0.0";
    private static int mKartinSpeedport = 0;
    private static String mKartinRProxyIp = "0.0.0.0";
    private static int mKartinRPort = 0;
    private static String mKartinAProxyIp = "0.0.0.0";
    private static int mKartinAport = 0;
    private static int mKartinDelay = 500;
    private static int mKartinDirectMax = 200;
    private static boolean mKartinReport = true;
    private static boolean mKartinCDN = false;
    /**
     * Retry interval in milliseconds: 10 minutes is 10 * 60 * 1000 = 600000.
     */
    private static int mKartinCtrlRetryInterval = 10 * 60 * 1000;

    private static SpeedConfig mKartinCloudConfig = new SpeedConfig();

    /**
     * Set from the qos field by _getExtMsgParse. _reportNetDelay reads it to decide whether to run
     * QoS.
     */
    private static boolean mJumpQos = false;

    /**
     * Only errno is passed on to SpeedManager; ip and port are accepted but not used.
     */
    public static void _setControlErrCode(String ip, int port, int errno) {
        SpeedManager.getInstance().setErrno(errno);
    }

    /**
     * Parses a cloud control message into an ExtMsg. Every field starts from the default below and
     * is overridden only when present and non-null. A missing errno stays -1, so a message must
     * carry errno 0 for any field to apply; otherwise all defaults are returned and mJumpQos is
     * left as it was. A JSONException partway through keeps the fields already read and defaults
     * for the rest. The ExtMsg constructor takes values by position, so both return statements
     * must keep the same order.
     */
    public static ExtMsg _getExtMsgParse(String extMsg) {
        Logger.debug("extmsg:" + extMsg);
        int islog = 0;
        int delayAdj = 10;
        int delayTop = 350;
        int autoBreak = 0;
        int repTimes = 50;
        int testTime = 3000;
        int breakDelay = 350;
        int errno = -1;
        int mna = 0;
        int diagnose = 0;
        int qos = 0;
        int preDelayMax = 300;
        int curMinDelay = 300;
        int jumpDvalue = 100;
        int rProxy = 0; // port of rProxy ip:port
        String rProxyIp = "0.0.0.0";
        int startTimeout = 500;
        int checkTimeout = 1000;
        int cdn = 0;
        int netSendTime = 0;

        int cdnProxy = 0;

        int speedPort = 0;
        int spTimeout = 0;
        String speedIp = "0.0.0.0";

        try {
            JSONObject json = new JSONObject(extMsg);
            if (!json.isNull("errno")) {
                errno = json.getInt("errno");
            }

            if (errno != 0) {
                Logger.e("cloud control errno is non-zero, value:" + errno);
                return new ExtMsg(islog, delayAdj, delayTop, autoBreak, repTimes, testTime, breakDelay, mna,
                        diagnose, qos, preDelayMax, curMinDelay, jumpDvalue, rProxy, rProxyIp, startTimeout, checkTimeout, cdn, netSendTime, cdnProxy, speedIp, speedPort, spTimeout);
            }

            if (!json.isNull("islog")) {
                islog = json.getInt("islog");
            }
            if (!json.isNull("cdn")) {
                cdn = json.getInt("cdn");
            }

            if (!json.isNull("cdnproxy")) {
                cdnProxy = json.getInt("cdnproxy");
            }

            if (!json.isNull("delayAdj")) {
                delayAdj = json.getInt("delayAdj");
            }
            if (!json.isNull("delayTop")) {
                delayTop = json.getInt("delayTop");
            }
            if (!json.isNull("autoBreak")) {
                autoBreak = json.getInt("autoBreak");
            }
            if (!json.isNull("repTimes")) {
                repTimes = json.getInt("repTimes");
            }
            if (!json.isNull("testTime")) {
                testTime = json.getInt("testTime");
            }
            if (!json.isNull("breakDelay")) {
                breakDelay = json.getInt("breakDelay");
            }
            if (!json.isNull("mna")) {
                // Bit 0 of GSDKPlatform.sReserved overrides the cloud value. With sReserved 3, mna
                // stays 0 whatever the message says; with sReserved 2, the cloud value is used.
                int reserved = GSDKPlatform.sReserved;
                if ((reserved & 0x01) != 0) {
                    mna = 0;
                    Logger.e("reserved = 1");
                } else {
                    mna = json.getInt("mna");
                }
            }
            if (!json.isNull("diagnose")) {
                diagnose = json.getInt("diagnose");
            }

            if (!json.isNull("qos")) {
                qos = json.getInt("qos");
            }
            // Changes shared state. Only qos exactly 1 turns on QoS in _reportNetDelay, and a
            // missing qos field turns it off.
            if (qos == 1) {
                mJumpQos = true;
            } else {
                mJumpQos = false;
            }

            // A local debug mode takes precedence: the cloud can change log output only when
            // SpeedManager.debugMode is false. Any level other than 1 turns debugging off.
            if (!json.isNull("debuglog")) {
                int level = json.getInt("debuglog");
                if (!SpeedManager.debugMode) {
                    if (level == 1) {
                        Logger.setDebug(true);
                        Speed.setLogDebug(true);
                    } else {
                        Logger.setDebug(false);
                        Speed.setLogDebug(false);
                    }
                }
            }

            if (!json.isNull("speedsvr")) {
                String speedIpPort = json.getString("speedsvr");
                if (!StringUtils.ckIsEmpty(speedIpPort)) {
                    String[] ipSplit = speedIpPort.split(":");
                    if (ipSplit != null && ipSplit.length == 2) {
                        String ip = ipSplit[0];
                        String port = ipSplit[1];

                        if (!StringUtils.ckIsEmpty(ip)) {
                            speedIp = ip;
                        }
                        try {
                            speedPort = Integer.valueOf(port);
                        } catch (Exception e) {
                            e.printStackTrace();
                            speedPort = 0;
                        }
                        if ("255.255.255.255".equals(speedIp) || "0.0.0.0".equals(speedIp)) {
                            speedPort = 0;
                        }
                    }
                }
            }

            if (!json.isNull("preDelayMax")) {
                preDelayMax = json.getInt("preDelayMax");
            }

            if (!json.isNull("curMinDelay")) {
                curMinDelay = json.getInt("curMinDelay");;
            }
            if (!json.isNull("jumpDvalue")) {
                jumpDvalue = json.getInt("jumpDvalue");
            }

            if (!json.isNull("rProxy")) {
                String rProxyIpPort = json.getString("rProxy");
                if (!StringUtils.ckIsEmpty(rProxyIpPort)) {
                    String[] ipSplit = rProxyIpPort.split(":");
                    if (ipSplit != null && ipSplit.length == 2) {
                        String ip = ipSplit[0];
                        String port = ipSplit[1];

                        if (!StringUtils.ckIsEmpty(ip)) {
                            rProxyIp = ip;
                        }
                        try {
                            rProxy = Integer.valueOf(port);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rProxy = 0;
                        }
                        if ("255.255.255.255".equals(rProxyIp)) {
                            rProxy = 0;
                        }
                    }
                }
            }

            if (!json.isNull("startTimeout")) {
                startTimeout = json.getInt("startTimeout");
            }
            if (!json.isNull("checkTimeout")) {
                checkTimeout = json.getInt("checkTimeout");
            }
            // Negative values are clamped to 0, here and for spTimeout below. The other fields are
            // used as given.
            if (!json.isNull("dSend")) {
                netSendTime = json.getInt("dSend");
                if (netSendTime < 0) {
                    netSendTime = 0;
                }
            }
            if (!json.isNull("spTimeout")) {
                spTimeout = json.getInt("spTimeout");
                if (spTimeout < 0) {
                    spTimeout = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ExtMsg(islog, delayAdj, delayTop, autoBreak, repTimes, testTime, breakDelay, mna, diagnose, qos,
                preDelayMax, curMinDelay, jumpDvalue, rProxy, rProxyIp, startTimeout, checkTimeout, cdn, netSendTime, cdnProxy, speedIp, speedPort, spTimeout);
    }


    /**
     * Returns the gateway round trip from getPingTime in milliseconds. It returns -2 when the
     * network state is not 4 or the ping fails, and -1 when ping exits with a status other than 0
     * or 1. wait is passed on as the packet count.
     */
    public static int _pingGateway(int wait) {
        int delay = -2;
        int netState = _getNetworkState();
        if (netState != 4) {
            Logger.debug("ping gateway fail, not wifi");
            return delay;
        }

        WifiManager wifiManager = (WifiManager) SpeedManager.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
        // The DHCP gateway is a packed int, in the byte order that intToIp expects.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int gateway = dhcpInfo.gateway;
        String targetAddress = intToIp(gateway);

        try {
            delay = getPingTime(targetAddress, wait);
            Logger.debug("ping gateway, ip: " + targetAddress + ", delay: " + delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return delay;
    }

    /**
     * Captures the current Wi-Fi signal string for the next _reportNetDelay, which uses it once
     * and then resets it. If this is not called before that report, the record carries the reset
     * -1 values.
     */
    public static void _getWifiSigInfo() {
        sWifiSigInfo = DevicesInfo.getWifiSignal(SpeedManager.getInstance().getContext());
    }

    /**
     * Records one delay-jump measurement. It fills in signal, link speed and neighbour count, adds
     * a '_'-joined record to the jumpvalue buckets of sReportData and a readable line to the Speed
     * detail info, runs QoS if enabled, and checks the end rules. Any exception is caught and only
     * logged, so a failure partway leaves the earlier steps done.
     */
    public static void _reportNetDelay(int stage, int direct, int forward, int router,
                                       int proxy, int randomProxy, int rValue, int lastDelay, int signalStrength, int lastnettype) {
        try {
            long jumpTime = System.currentTimeMillis();
            String jumpTimeString;

            int netType = _getNetworkState();
            int linkSpeed = -1;

            // 无论是WIFI，2G、3G、4G都获取
            int signal = getSignalInfo(netType, signalStrength);
            signalStrength = signal;
            if (netType == 4) {
                linkSpeed = DevicesInfo.getWifiLinkSpeed(SpeedManager.getInstance().getContext());
            }
            // Starts from the value stored in SpeedManager, so stages other than 0 and 3 reuse the
            // count measured at the last start stage.
            int neighboorPhones = SpeedManager.getInstance().getCtrlMode();

            // query neighbor phones
            if (stage == 0 || stage == 3) {
                if (netType == 4) {
                    long beginReqTime = System.currentTimeMillis();
                    try {
                        neighboorPhones = NeighborInfoHelper.getNeighborInfo(SpeedManager.getInstance().getContext())[0];
                    } catch (Exception e) {
                    }
                    Logger.debug("reques neighborPhones time:" + (System.currentTimeMillis() - beginReqTime));
                } else {
                    neighboorPhones = -3; //2G、3G、4G都获取到是这个值
                }
                SpeedManager.getInstance().setCtrlMode(neighboorPhones);
            } else {
                // neighbor count is only reported on wifi
                if (netType != 4) {
                    neighboorPhones = -1;
                }
            }
            LocationHelper locationHelper = LocationHelper.getInstance();
            // Record fields in order: time, net type, stage, direct, forward, router, proxy,
            // randomProxy, rValue, lastDelay, signal, neighbours, Wi-Fi signal string, link speed,
            // last net type, longitude and latitude. The Wi-Fi signal string contains its own '_'
            // separators, so the record has more '_' fields than the 17 values listed.
            jumpTimeString = jumpTime + "_" + netType + "_" + stage + "_" + direct + "_" + forward + "_" + router + "_" + proxy + "_" + randomProxy + "_" + rValue + "_" + lastDelay + "_" + signalStrength + "_" + neighboorPhones  +
                                "_" + sWifiSigInfo + "_" + linkSpeed + "_" + lastnettype + "_" + locationHelper.getLongitude() +  "_" + locationHelper.getLatitude();

            // A readable copy of the same values for the Speed detail log. A stage outside 0 to 3
            // leaves the stage label empty.
            String timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(jumpTime));
            String stageString = "";
            switch (stage) {
                case 0:
                    stageString = "启动阶段";
                    break;
                case 1:
                    stageString = "转发阶段";
                    break;
                case 2:
                    stageString = "直连阶段";
                    break;
                case 3:
                    stageString = "只启动诊断";
                    break;
            }
            String detailString = "跳变探测时间：" + timeString + ",网络类型:" + netType + ",stage:" + stageString + ",直连:" + direct + ",转发:" + forward
                    + ",路由:" + router + ",代理:" + proxy + ",随机代理:" + randomProxy + ",r值:" + rValue + ",上次时延:" + lastDelay
                    + ",信号强度:" + signalStrength + ",周边终端数:" + neighboorPhones + ", 信道信息:" + sWifiSigInfo + "链接速度:" + linkSpeed
                    + ",上次网络类型:" + lastnettype + "经纬度:(" + locationHelper.getLongitude() + "," + locationHelper.getLatitude() + ")";
            // Resets the captured Wi-Fi string, so a later report with no new _getWifiSigInfo
            // carries -1 values rather than old ones.
            sWifiSigInfo = "-1_-1_-1_-1";

            Speed.addDetailInfo("", 0, detailString + "\n", false);
            Logger.debug("report net delay: " + jumpTimeString);

            // add to report string list, each value kept under 1000 chars
            int jvLen = jumpTimeString.length();
            for (int i = 0; i <= 8; i++) {
                String key = "jumpvalue" + i;
                String value = sReportData.get(key);
                if (value == null) {
                    sReportData.put(key, jumpTimeString);
                    break;
                } else if (value.length() + jvLen < 1000) {
                    value += ";" + jumpTimeString;
                    sReportData.put(key, value);
                    break;
                }
            }

            // run qos
            if (getJumpQos()) {
                List<String> ipsList = new Vector<String>();
                String vip = SpeedManager.getInstance().vipAddress;
                if (!GSDKUtils.isIpAddress(vip)) {
                    List<String> ipLst = GSDKUtils.getDomainIpList(vip);
                    if (ipLst != null && ipLst.size() > 0) {
                        for (String ip : ipLst) {
                            ipsList.add(ip);
                        }
                        ipsList.add(Speed.getSpeedIp());
                    } else {
                        ipsList.add("0.0.0.0");
                        ipsList.add("255.255.255.255");
                    }
                } else {
                    ipsList.add(SpeedManager.getInstance().vipAddress);
                    ipsList.add(Speed.getSpeedIp());
                }

                try {
                    // rValue, the adjusted signal and the targets are passed to QoS. A failure
                    // there is logged and does not stop the rule check below.
                    QosHelper.doQos(rValue, signal, ipsList);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }

            // run kartin reason policy
            KartinParams kartinParams = new KartinParams();
            kartinParams.valueA = stage;
            kartinParams.valueB = netType;
            kartinParams.valueC = signalStrength;
            kartinParams.valueD = direct;
            kartinParams.valueE = forward;
            kartinParams.valueF = router;
            kartinParams.valueG = proxy;
            kartinParams.valueH = randomProxy;
            kartinParams.valueI = rValue;
            kartinParams.valueN = lastDelay;
            kartinParams.valueO = lastnettype;
            kartinParams.valueP = linkSpeed;
            kartinParams.valueM = neighboorPhones; // neighbor count
            // Reads a fresh Wi-Fi signal string, because the captured one was reset above. Its
            // first three '_' fields go to J, L and K in that order, so index 1 goes to L and
            // index 2 to K. Fewer than three fields, or any non-number, sets all three to -1.
            String signalString = DevicesInfo.getWifiSignal(SpeedManager.getInstance().getContext());
            String[] sigInfo = signalString.split("_");
            try {
                kartinParams.valueJ = Integer.parseInt(sigInfo[0]);
                kartinParams.valueL = Integer.parseInt(sigInfo[1]);
                kartinParams.valueK = Integer.parseInt(sigInfo[2]);
            } catch (Exception e) {
                kartinParams.valueJ = -1;
                kartinParams.valueL = -1;
                kartinParams.valueK = -1;
            }

            saveKartinReason(kartinParams);
        } catch (Exception e) {
            Logger.e("_reportNetDelay:" + e.getMessage());
        }
    }

    /**
     * Checks the end rules against one measurement and records the first rule whose expression
     * evaluates to 1, as [time, id, reason], in sKartinReasonList. Stage 0 is never checked. With
     * no rules loaded, the loop does not run and nothing is recorded.
     */
    private static void saveKartinReason(KartinParams params) {
        if (params.valueA == 0) {
            return;
        }

        ExpressionEvaluator evaluator = new ExpressionEvaluator(params.toValueMap());
        HashMap<Integer, ProbeResult> endRules = getKartinEndRules();
        if (endRules == null) {
            return;
        }

        JSONArray reasonArray = new JSONArray();
        // End rules are evaluated in ascending id order, so a gap left by a skipped malformed
        // entry does not stop later rules from being checked. Only the first matching rule is
        // recorded for each call.
        for (Integer id : new TreeSet<Integer>(endRules.keySet())) {
            ProbeResult r = endRules.get(id);
            long ret = evaluator.evaluate(r.expression);
            if (ret == 1) {
                reasonArray.put(System.currentTimeMillis());
                reasonArray.put(r.id);
                reasonArray.put(r.reason);
                Logger.debug("kartin list: " + reasonArray.toString());
                try {
                    // Keys are the counter written as decimal text ("0", "1" and so on), so
                    // entries can be read back in the order they matched.
                    sKartinReasonList.put(sKartinReasonListCount + "", reasonArray);
                    sKartinReasonListCount++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * A shared list of matched end rules, keyed by sKartinReasonListCount as text. Each value is a
     * three-element array.
     */
    public static JSONObject sKartinReasonList = new JSONObject();
    public static int sKartinReasonListCount = 0;

    /**
     * Returns a signal value for a net type: the given rssi for Wi-Fi (4), the value from
     * SpeedManager.getNetType() for types 1 to 3, and -1 for anything else, such as 0.
     */
    public static int getSignalInfo(int nettype, int rssi) {
        int signal;
        switch (nettype) {
            case 4: // wifi
                signal = rssi;
                break;
            case 1: // 2g
            case 2: // 3g
            case 3: // 4g
                signal = SpeedManager.getInstance().getNetType(); // 2g/3g/4g
                break;
            default:
                signal = -1;
                break;
        }
        return signal;
    }

    /**
     * Same mapping as the two-argument form, except that for Wi-Fi it reads the current rssi from
     * the device instead of taking it as an argument.
     */
    public static int getSignalInfo(int nettype) {
        int signal;
        switch (nettype) {
            case 4: // wifi
                signal = DevicesInfo.getWifiRssi(SpeedManager.getInstance().getContext());
                break;
            case 1: // 2g
            case 2: // 3g
            case 3: // 4g
                signal = SpeedManager.getInstance().getNetType(); // 2g/3g/4g
                break;
            default:
                signal = -1;
                break;
        }
        return signal;
    }

    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    /**
     * Runs the system ping with times packets, a 1 s reply timeout and 0.2 s spacing, keeps only
     * the last output line, and takes the average from it. For example, "rtt min/avg/max/mdev =
     * 1.2/2.8/3.1/0.4 ms" gives "1.2/2.8/3.1/0.4"; the text between the first two slashes is 2.8,
     * which is truncated to 2 and then increased by one to 3. Exit status 0 returns that value, 1
     * returns -2, any other status returns -1, and an exception returns -2.
     */
    public static int getPingTime(String targetAddress, int times) {
        BufferedReader in = null;
        Process proc = null;
        int num = -2;  // delay = -2 on failure
        int delay = 1000; // used when the output has no summary line
        try {
            String line;
            String res = null;
            String type = Build.MODEL;

            String command = "/system/bin/ping -c " + times + " -W 1 -i 0.2 " + targetAddress;
            proc = Runtime.getRuntime().exec(command);
            InputStream ins = proc.getInputStream();
            in = new BufferedReader(new InputStreamReader(ins, "GBK"));
            while ((line = in.readLine()) != null) {
                res = line;
            }
            Logger.debug("ping gateway res: " + res);

            if (res != null) {
                String rttValues = res.substring(res.indexOf("=") + 1, res.indexOf("ms"));
                rttValues = rttValues.trim();
                String average = rttValues.substring(rttValues.indexOf("/") + 1, rttValues.indexOf("/", rttValues.indexOf("/") + 1));
                average = average.trim();
                Float averageDelay = Float.valueOf(average);
                delay = (int) averageDelay.floatValue() + 1;
            }
            // The output is read to the end before waiting, so ping cannot block on a full output
            // pipe.
            int status = proc.waitFor();
            if (status == 1) {
                Logger.debug("ping gateway failed.");
            } else if (status == 0) {
                num = delay;
            } else {
                Logger.debug("ping gateway not support " + status);
                num = -1; // gateway exist, but net is bad
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (proc != null) {
                try {
                    proc.destroy();
                } catch (Exception e) {
                    Logger.e("ping instream, error:" + e.getMessage());
                }
            }
        }
        return num;
    }


    /**
     * Rule maps keyed by rule id from 1 up, each filled by the matching section in
     * _cloudExpressionJson. The getters return these live maps, so callers see later reloads, and
     * a change made by a caller affects this class too.
     */
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinQueryRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinEndRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinRouterRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinExportRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinTerminateRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinSignalRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinDirectRules = new HashMap();
    private static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> mKartinNetworkRules = new HashMap();

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinQueryRules() {
        return mKartinQueryRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinEndRules() {
        return mKartinEndRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinRouterRules() {
        return mKartinRouterRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinExportRules() {
        return mKartinExportRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinTerminateRules() {
        return mKartinTerminateRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinSignalRules() {
        return mKartinSignalRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinDirectRules() {
        return mKartinDirectRules;
    }

    public static HashMap<Integer, com.tencent.gsdk.core.ProbeResult> getKartinNetworkRules() {
        return mKartinNetworkRules;
    }

    /**
     * Applies the cloud rule configuration. The cloud config object and the A proxy endpoint are
     * set before parsing, so they change even when errno is missing or non-zero. In that case
     * every other setting and rule map keeps its previous value, and so does any section missing
     * from the message. An exception outside the per-section handlers stops parsing there, with
     * the earlier settings already applied.
     */
    public static void _cloudExpressionJson(String jsonString, String speedip, int speedport, String proxyip, int proxyport) {
        Logger.debug("kartin cloud string: " + jsonString);
        int errno = -1;
        mKartinCloudConfig = new SpeedConfig();
        mKartinAProxyIp = proxyip;
        mKartinAport = proxyport;
        // A labelled block, so a bad errno can leave the try with break and still reach the final
        // log line.
        parse:
        try {
            JSONObject json = new JSONObject(jsonString);
            if (!json.isNull("errno")) {
                errno = json.getInt("errno");
            }

            // A missing errno stays -1 and is rejected like any other non-zero code.
            if (errno != 0) {
                Logger.e("_cloudExpressionJson errno is non-zero, value:" + errno);
                break parse;
            }

            int cdn = 0;
            if (!json.isNull("cdn")) {
                cdn = json.getInt("cdn");
            }
            if (cdn == 1) {
                mKartinCDN = true;
            } else {
                mKartinCDN = false;
            }

            // ctrlRetry is given in minutes and converted to milliseconds: 5 becomes 300000.
            // Values above 35791 overflow int.
            int interval = 10; // minutes
            if (!json.isNull("ctrlRetry")) {
                interval = json.getInt("ctrlRetry");
            }
            mKartinCtrlRetryInterval = interval * 60 * 1000;
            Logger.debug("MSG_KARTIN_QUERY interval:" + mKartinCtrlRetryInterval + ",CDN:" + mKartinCDN);

            // Same "ip:port" rules as in _getExtMsgParse, but the results are written straight
            // into the shared fields. An empty ip part keeps the previous mKartinSpeedip, and a
            // placeholder address sets the port to 0.
            if (!json.isNull("speedsvr")) {
                String speedIpPort = json.getString("speedsvr");
                if (!StringUtils.ckIsEmpty(speedIpPort)) {
                    String[] ipSplit = speedIpPort.split(":");
                    if (ipSplit != null && ipSplit.length == 2) {
                        String ip = ipSplit[0];
                        String port = ipSplit[1];

                        if (!StringUtils.ckIsEmpty(ip)) {
                            mKartinSpeedip = ip;
                        }
                        try {
                            mKartinSpeedport = Integer.valueOf(port);
                        } catch (Exception e) {
                            mKartinSpeedport = 0;
                            e.printStackTrace();
                        }
                        if ("255.255.255.255".equals(mKartinSpeedip) || "0.0.0.0".equals(mKartinSpeedip)) {
                            mKartinSpeedport = 0;
                        }
                    }
                }
            }

            // The rProxy port is kept as parsed whatever the ip is; a non-numeric port becomes 0.
            if (!json.isNull("rProxy")) {
                String rProxyIpPort = json.getString("rProxy");
                if (!StringUtils.ckIsEmpty(rProxyIpPort)) {
                    String[] ipSplit = rProxyIpPort.split(":");
                    if (ipSplit != null && ipSplit.length == 2) {
                        String ip = ipSplit[0];
                        String port = ipSplit[1];

                        if (!StringUtils.ckIsEmpty(ip)) {
                            mKartinRProxyIp = ip;
                        }
                        try {
                            mKartinRPort = Integer.valueOf(port);
                        } catch (Exception e) {
                            mKartinRPort = 0;
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (!json.isNull("kTimeout")) {
                mKartinDelay = json.getInt("kTimeout");
            }

            if (!json.isNull("kReport")) {
                if (json.getInt("kReport") == 1) {
                    mKartinReport = true;
                } else {
                    mKartinReport = false;
                }
            }

            if (!json.isNull("dKartin")) {
                mKartinDirectMax = json.getInt("dKartin");
            }

            // Reset to the default before reading control, so a message without control does not
            // keep an earlier override.
            mKartinSwitch = 31;
            if (!json.isNull("control")) {
                mKartinSwitch = json.getInt("control");
            }

            if (!json.isNull("preDelayMax")) {
                mKartinCloudConfig.preDelayMax = json.getInt("preDelayMax");
            }
            if (!json.isNull("curMinDelay")) {
                mKartinCloudConfig.curMinDelay = json.getInt("curMinDelay");
            }
            if (!json.isNull("jumpDvalue")) {
                mKartinCloudConfig.jumpDvalue = json.getInt("jumpDvalue");
            }
            if (!json.isNull("extime")) {
                mKartinCloudConfig.exTime = json.getInt("extime");
            }
            if (!json.isNull("pcount")) {
                mKartinCloudConfig.pCount = json.getInt("pcount");
            }

            // vipsvr fills the new SpeedConfig with the same "ip:port" rules. Its own handler
            // means a bad value is logged and parsing continues.
            if (!json.isNull("vipsvr")) {
                try {
                    String speedIpPort = json.getString("vipsvr");
                    if (!StringUtils.ckIsEmpty(speedIpPort)) {
                        String[] ipSplit = speedIpPort.split(":");
                        if (ipSplit != null && ipSplit.length == 2) {
                            String ip = ipSplit[0];
                            String port = ipSplit[1];

                            if (!StringUtils.ckIsEmpty(ip)) {
                                mKartinCloudConfig.vip = ip;
                            }
                            try {
                                mKartinCloudConfig.port = Integer.valueOf(port);
                            } catch (Exception e) {
                                mKartinCloudConfig.port = 0;
                                e.printStackTrace();
                            }
                            if ("255.255.255.255".equals(mKartinCloudConfig.vip) || "0.0.0.0".equals(mKartinCloudConfig.vip)) {
                                mKartinCloudConfig.port = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("vipsvr value:" + e.getMessage());
                }
            }

            // srconfig must contain exactly nine '_'-separated integers, which fill srFirst to
            // srNinth in order; any other count is ignored. A non-number stops at that field,
            // leaving the earlier ones set: "1_2_x_4_5_6_7_8_9" sets only srFirst and srSecond.
            if (!json.isNull("srconfig")) {
                try {
                    String value = json.getString("srconfig");
                    String[] temps = value.split("_");
                    if (temps != null && temps.length == 9) {
                        mKartinCloudConfig.srFirst = Integer.valueOf(temps[0]);
                        mKartinCloudConfig.srSecond = Integer.valueOf(temps[1]);
                        mKartinCloudConfig.srThird = Integer.valueOf(temps[2]);
                        mKartinCloudConfig.srFourth = Integer.valueOf(temps[3]);
                        mKartinCloudConfig.srFifth = Integer.valueOf(temps[4]);
                        mKartinCloudConfig.srSixth = Integer.valueOf(temps[5]);
                        mKartinCloudConfig.srSeventh = Integer.valueOf(temps[6]);
                        mKartinCloudConfig.srEighth = Integer.valueOf(temps[7]);
                        mKartinCloudConfig.srNinth = Integer.valueOf(temps[8]);
                    }
                } catch (Exception e) {
                    Logger.debug("srconfig value:" + e.getMessage());
                }
            }

            if (!json.isNull("debuglog")) {
                int level = json.getInt("debuglog");
                if (!SpeedManager.debugMode) {
                    if (level == 1) {
                        Logger.setDebug(true);
                        Speed.setLogDebug(true);
                    } else {
                        Logger.setDebug(false);
                        Speed.setLogDebug(false);
                    }
                }
            }

            int routerS = 0;
            int topS = 0;
            int termianlS = 0;
            int signalS = 0;
            int directS = 0;
            int networkS = 0;
            int queryS = 0;
            // Each rule section is an object, given inline or as a JSON string, whose keys "1" to
            // "n" map to [expression, reason, level]. The map is emptied first. If any key in 1..n
            // is missing or null, the whole map is emptied and loading stops: with keys "1" and
            // "3", the length is 2 and "2" is the gap. An entry that is present but malformed is
            // skipped, and later ids still load.
            if (!json.isNull("router")) {
                try {
                    mKartinRouterRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("router"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinRouterRules.clear();
                            Logger.e("router rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinRouterRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The logged count is the number of keys in the section, even when some rules
                    // were skipped or the map was emptied.
                    routerS = tempSize;
                } catch (Exception e) {
                    Logger.debug("routerRule value:" + e.getMessage());
                }
            }

            // Export rules load the same way as router rules, into their own map.
            if (!json.isNull("export")) {
                try {
                    mKartinExportRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("export"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinExportRules.clear();
                            Logger.e("export rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinExportRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    topS = tempSize;
                } catch (Exception e) {
                    Logger.debug("exportRule value:" + e.getMessage());
                }
            }

            // Terminal rules use the same loading and clearing rules.
            if (!json.isNull("terminal")) {
                try {
                    mKartinTerminateRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("terminal"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinTerminateRules.clear();
                            Logger.e("terminal rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinTerminateRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    termianlS = tempSize;
                } catch (Exception e) {
                    Logger.debug("terminalRule value:" + e.getMessage());
                }
            }

            // Signal rules use the same loading and clearing rules.
            if (!json.isNull("signal")) {
                try {
                    mKartinSignalRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("signal"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinSignalRules.clear();
                            Logger.e("signal rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinSignalRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    signalS = tempSize;
                } catch (Exception e) {
                    Logger.debug("signalRule value:" + e.getMessage());
                }
            }

            // Direct rules use the same loading and clearing rules.
            if (!json.isNull("direct")) {
                try {
                    mKartinDirectRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("direct"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinDirectRules.clear();
                            Logger.e("signal rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinDirectRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    directS = tempSize;
                } catch (Exception e) {
                    Logger.debug("directRule value:" + e.getMessage());
                }
            }

            // Network rules use the same loading and clearing rules.
            if (!json.isNull("network")) {
                try {
                    mKartinNetworkRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("network"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinNetworkRules.clear();
                            Logger.e("network rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinNetworkRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    networkS = tempSize;
                } catch (Exception e) {
                    Logger.debug("networkRule value:" + e.getMessage());
                }
            }

            // Query rules load the same way, but their failures are logged with Logger.d rather
            // than printed as stack traces.
            if (!json.isNull("queryRule")) {
                try {
                    mKartinQueryRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("queryRule"));
                    int tempSize = valueList.length();
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinQueryRules.clear();
                            Logger.e("query rules count not match");
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            result.level = rule.getInt(2);
                            mKartinQueryRules.put(i, result);
                        } catch (Exception e) {
                            Logger.d("queryRule value1:" + e.getMessage());
                        }
                    }
                    queryS = tempSize;
                } catch (Exception e) {
                    Logger.d("queryRule value:" + e.getMessage());
                }
            }
            Logger.d("cloudkey[router:" + routerS + ",export:" + topS + ",terminal:" + termianlS + ",signal:" + signalS + ",direct:" + directS + ","
                    + "network:" + networkS + ",query:" + queryS + "]");

            // End rules, used by saveKartinReason, hold only expression and reason; a third
            // element is not read. A gap empties the map without logging.
            if (!json.isNull("endRule")) {
                try {
                    mKartinEndRules.clear();
                    JSONObject valueList = new JSONObject(json.getString("endRule"));
                    int tempSize = valueList.length();
                    Logger.debug("endRule size:" + tempSize);
                    for (int i = 1; i <= tempSize; i++) {
                        if (valueList.isNull(i + "")) {
                            mKartinEndRules.clear();
                            break;
                        }

                        try {
                            com.tencent.gsdk.core.ProbeResult result = new com.tencent.gsdk.core.ProbeResult();
                            result.id = i;
                            JSONArray rule = valueList.getJSONArray(i + "");
                            result.expression = rule.getString(0);
                            result.reason = rule.getString(1);
                            mKartinEndRules.put(i, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("endRule value:" + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.e("_cloudExpressionJson:" + e.getMessage());
        }
        Logger.debug("cloud Req data, aproxy:" + mKartinAProxyIp + ",aport:" + mKartinAport + ",speedip:" + mKartinSpeedip +
                ",speedport:" + mKartinSpeedport + "," + "rproxy:" + mKartinRProxyIp + ",rport:" + mKartinRPort);
        return;
    }

    /**
     * Timer for the CDN task, separate from mTimer. _finishTimerTask stops both.
     */
    private static Timer mCdnTimer;

    /**
     * Starts the CDN task only once; a second call while it is running does nothing and does not
     * restart it. Speed.cdnInitTask runs before the first run, which fires at once and then every
     * 5000 ms.
     */
    public static void _startTimerTask() {
        if (mCdnTimer != null)
            return;
        Speed.cdnInitTask();
        CdnForegroundTask task = new CdnForegroundTask();
        mCdnTimer = new Timer();
        mCdnTimer.schedule(task, 0, 5000);
    }

    /**
     * Reads the error counters on every call but records them only when loss is at least count.
     * For example, loss 5 of 5 adds a "sysdata" entry as seconds_stats, while loss 3 of 5 adds
     * nothing. Entries are joined with ';' and sent with the next _dataReport.
     */
    public static void _reportSysNetErr(int loss, int count) {
        long tt = System.currentTimeMillis();
        Map sysInfo = NetStatsUtils.readErrStats();
        Logger.debug("_reportSysNetErr " + loss + count);
        if (loss >= count) {
            _addDataReport("sysdata", tt / 1000 + "_" + NetStatsUtils.formatStats(sysInfo));
        }
    }
}
