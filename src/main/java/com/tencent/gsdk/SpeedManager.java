/*
 * Runs a singleton that drives a native acceleration library and a network-diagnosis query,
 * splitting the work over three loopers. The main looper delivers query results and observer
 * changes, the "GSDK" thread runs start and end requests, and the "KarTin" thread runs
 * cloud-config fetches and diagnosis queries. The post* methods and queryKartin only enqueue
 * Messages, so callers never wait on network work. A query is a chain of steps that can each post
 * an early failure result; the final step evaluates cloud-supplied rule expressions over a shared
 * KartinParams and posts a KartinRet. init must run before the posting methods, because it creates
 * the threads and handlers they use.
 */
package com.tencent.gsdk;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.tencent.gsdk.api.GSDKJniApi;
import com.tencent.gsdk.api.SpeedConfig;
import com.tencent.gsdk.core.ExpressionEvaluator;
import com.tencent.gsdk.core.KartinParams;
import com.tencent.gsdk.core.ProbeResult;
import com.tencent.gsdk.jni.Speed;
import com.tencent.gsdk.qos.QosHelper;
import com.tencent.gsdk.utils.BeaconUserAction;
import com.tencent.gsdk.utils.DeviceIdUtils;
import com.tencent.gsdk.utils.DevicesInfo;
import com.tencent.gsdk.utils.GSDKUtils;
import com.tencent.gsdk.utils.KartinSwitches;
import com.tencent.gsdk.utils.LocationHelper;
import com.tencent.gsdk.utils.Logger;
import com.tencent.gsdk.utils.LossRateCounter;
import com.tencent.gsdk.utils.NetStatsUtils;
import com.tencent.gsdk.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a SpeedManager that is only partly constructed.
     */
    private static volatile SpeedManager instance;
    private Context appContext = null;
    private String appId = "";
    private int zoneId = 0;
    private String userName = "";
    private int errno = 0;
    private int userType = 0;
    /**
     * Starts at -1 and holds -1 until SignalStrengthListener reports a signal level; after that it
     * holds the level it read, with 5 stored as 4.
     */
    private int netType = -1;
    /**
     * 10000 means no start result yet. startSpeed resets it to 10000 before any network work, so a
     * reader during a start sees 10000 rather than the previous run's code.
     */
    private int speedResult = 10000;
    private String cloudToken = "";
    private String dataKey = "";
    /**
     * Reset to -1 at the start of every startSpeed call; any other value must be set through
     * setCtrlMode during or after that call.
     */
    private int ctrlMode = -1;
    public GSDKObserver speedObserver = null;
    /**
     * Replaced with an empty Vector by each init call, so observers registered before a repeated
     * init no longer receive results.
     */
    public Vector<GHObserver> ghObservers = new Vector<>();
    private String pendingTag = null;
    /**
     * Control host used by startSpeed. Both hosts are static and are replaced with the test host
     * when init is called with env false.
     */
    public static String controlHostMocmna = "control.accel-a.example";
    /**
     * Control host that queryCloud and the KarTin init message resolve before requesting cloud
     * config.
     */
    public static String controlHostMna = "control.accel-b.example";
    /**
     * Static default of true; init overwrites it with its debug argument and passes it on to
     * Logger.
     */
    public static boolean debugMode = true;
    private HandlerThread gsdkThread;
    private Handler speedHandler;
    private Handler resultHandler;
    private Timer speedTimer;
    private HandlerThread kartinThread;
    private Handler kartinHandler;
    /**
     * Diagnosis inputs and outputs for the current query. collectLossRate assigns a fresh object
     * on every query, and runKartinQuery creates one only if none exists yet.
     */
    public KartinParams kartinParams = null;
    /**
     * Reset to 0 by collectLossRate and passed to updateNetCounters as its t argument.
     */
    private int jumpState = 0;
    /**
     * Set by queryCloud to record whether this query refreshed the cloud config; queryCdnMaster
     * reads it to decide whether to ask for a new master.
     */
    private boolean cloudUpdated = false;
    /**
     * -1 forces a master request on the next CDN-enabled query, 0 records the last successful
     * request, and any other value is the library's error code.
     */
    private int cdnMaster = -1;

    /**
     * The vip string last passed to startSpeed, kept unresolved even when it is a domain name.
     */
    public String vipAddress = "";

    private SignalStrengthListener signalListener = null;

    /**
     * Static cache of the control host's IPs from the last successful cloud fetch; queryCloud
     * treats a resolved IP missing from it as an operator change.
     */
    private static ArrayList<String> cloudIps = new ArrayList<>();
    /**
     * Set when the class loads and reset by cacheCloudIps, so the first retry interval is measured
     * from class load.
     */
    private static long cloudIpsTime = System.currentTimeMillis();

    /**
     * Errno from this query's failed cloud request, or 0. Reset by each queryCloud call and
     * reported under "errno".
     */
    private int kartinErrno = 0;

    /**
     * Subtracted from both flow counters in updateNetCounters; collectLossRate resets it to 3 for
     * every query.
     */
    int tick = 3;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private SpeedManager() {
    }

    public static SpeedManager getInstance() {
        if (instance == null) {
            synchronized (SpeedManager.class) {
                if (instance == null) {
                    instance = new SpeedManager();
                }
            }
        }
        // After the first creation, callers skip the lock and read the volatile field directly.
        return instance;
    }

    /**
     * The order here matters. Each HandlerThread must be started before getLooper asks for its
     * looper, and initKartinState needs kartinHandler to exist.
     */
    public void init(Context ctx, String appID, boolean debug, int zoneId, boolean env) {
        // Debug logging is switched first so that the library and thread setup below already logs
        // at the chosen level.
        debugMode = debug;
        Logger.setDebug(debugMode);
        appContext = ctx.getApplicationContext();
        this.appId = appID;
        this.zoneId = zoneId;
        QosHelper.init(appId, "2.3.0");
        // An appId that cannot be parsed leaves sdkId at 0; for example "abc" is passed to
        // Speed.init as 0.
        int sdkId = 0;
        try {
            sdkId = Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            // an appId that is not numeric goes to the library as 0, as queryCdnMaster sends it
        }
        Speed.init(sdkId, debug);

        // An earlier GSDK thread is quit before it is replaced, so calling init again does not
        // leave its looper running.
        if (gsdkThread != null && gsdkThread.isAlive()) {
            gsdkThread.quit();
        }

        gsdkThread = new HandlerThread("GSDK");
        gsdkThread.start();
        // Thread id 0 gives the main looper, so query results and observer registration run on the
        // app's main thread.
        Looper resultLooper = SpeedManager.getInstance().getLooper(0);
        resultHandler = new KartinResultHandler(resultLooper);

        // getLooper(1) can only succeed because gsdkThread was started just above.
        Looper speedLooper = SpeedManager.getInstance().getLooper(1);
        speedHandler = new SpeedHandler(speedLooper);

        if (kartinThread != null && kartinThread.isAlive()) {
            kartinThread.quit();
        }

        kartinThread = new HandlerThread("KarTin");
        kartinThread.start();
        // The KarTin looper comes from a separately started thread, so cloud fetches and queries
        // never queue behind a startSpeed call on the GSDK thread.
        Looper kartinLooper = SpeedManager.getInstance().getLooper(2);
        kartinHandler = new KartinQueryHandler(kartinLooper);
        // Must follow the creation of kartinHandler, since initKartinState queues its first
        // message there and does nothing if the handler is null.
        initKartinState();

        ghObservers = new Vector<GHObserver>();

        // Registers the signal listener that keeps netType up to date; failures are only logged.
        startSignalListener();

        // env false selects the test environment. The toast is best effort, and any failure to
        // show it is ignored.
        if (!env) {
            //mna test mode
            controlHostMocmna = "test.accel-a.example";
            controlHostMna = "test.accel-a.example";
            try {
                Toast.makeText(getContext(), "MNA测试环境", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }
        // InitTask is queued on the GSDK thread, so it runs after init returns and before any
        // start request posted later.
        speedHandler.post(new InitTask(this));
    }

    /**
     * Assigned directly rather than posted, unlike registerObserver, so it takes effect at once on
     * the calling thread.
     */
    public void setSpeedObserver(GSDKObserver mObserver) {
        speedObserver = mObserver;
    }

    /**
     * Queued on resultHandler, whose looper is the main one; KartinResultHandler iterates
     * ghObservers on that same thread.
     */
    public void registerObserver(GHObserver observer) {
        resultHandler.post(new ObserverRegisterTask(this, observer));
    }

    public void unregisterObserver(GHObserver observer) {
        resultHandler.post(new ObserverUnregisterTask(this, observer));
    }

    public int getSpeedResult() {
        return speedResult;
    }

    public void setCtrlMode(int cm) {
        ctrlMode = cm;
    }

    public int getCtrlMode() {
        return ctrlMode;
    }

    public void setNetType(int nt) {
        netType = nt;
    }

    public int getNetType() {
        return netType;
    }

    public void setCloudToken(String token) {
        cloudToken = token;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public void setDataKey(String key) {
        dataKey = key;
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setErrno(int no) {
        errno = no;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setUserName(int type, String name) {
        userType = type;
        userName = name;
        QosHelper.setUserName(name);
    }

    public String getUserName() {
        return userName;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Falls back to the device id whenever ckIsEmpty reports userName empty, so reports and native
     * calls always carry some identifier.
     */
    public String getOpenId() {
        if (StringUtils.ckIsEmpty(userName))
            return DeviceIdUtils.getDeviceId();

        return userName;
    }

    /**
     * Builds the request body for startSpeed with version 4 and gameIP set to the already resolved
     * server IP. The mac field holds the router MAC for network state 4 and the phone cell info
     * for any other state. A JSONException is printed, and the fields added before it are still
     * returned.
     */
    private String buildCloudJson(int zoneid, String vip) {
        JSONObject body = new JSONObject();
        try {
            body.put("zoneid", zoneid);
            body.put("openid", getOpenId());
            body.put("version", 4);
            if (DevicesInfo.getNetworkState() == 4)
                body.put("mac", DevicesInfo.getRouterMac());
            else
                body.put("mac", DevicesInfo.getPhoneCellInfo());
            body.put("gameIP", vip);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Builds the cloud-config request with version 101 and a fixed gameIP of "10000". requestCloud
     * passes the zone id in as zoneid.
     */
    private String buildCtrlJson(int zoneid) {
        JSONObject body = new JSONObject();
        try {
            body.put("zoneid", zoneid);
            body.put("openid", getOpenId());
            body.put("version", 101);
            body.put("gameIP", "10000");
            if (DevicesInfo.getNetworkState() == 4)
                body.put("mac", DevicesInfo.getRouterMac());
            else
                body.put("mac", DevicesInfo.getPhoneCellInfo());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Maps 0 to the main looper, 1 to the GSDK thread and 2 to the KarTin thread; any other id
     * returns null. HandlerThread.getLooper waits for a started thread's looper, so each thread
     * must be started first.
     */
    public Looper getLooper(int threadID) {
        Looper looper = null;

        if (threadID == 0) {
            looper = Looper.getMainLooper();
        } else if (threadID == 1) {
            looper = gsdkThread.getLooper();
        } else if (threadID == 2) {
            looper = kartinThread.getLooper();
        }

        return looper;
    }

    /**
     * Runs on the GSDK thread when reached through SpeedHandler. It resolves the server, makes one
     * blocking native start call, reports the outcome, notifies speedObserver and returns the
     * result code. The arguments are positional: postStartSpeed's type arrives here as timeOut and
     * is echoed back as StartSpeedRet's type, while its timeOut arrives as code and its
     * timerTimeout as delay.
     */
    public int startSpeed(String vip, int vport, int timeOut, String extra, int zoneId, int zoneid, int code, int delay) {
        Logger.d("startSpeed, vip:" + vip + ",vport:" + vport);
        // The static report maps are cleared or created before each start, so entries from an
        // earlier start never mix into this report.
        if (GSDKJniApi.sStartReportData != null) {
            GSDKJniApi.sStartReportData.clear();
        } else {
            GSDKJniApi.sStartReportData = new HashMap<String, String>();
        }

        if (GSDKJniApi.sReportData != null) {
            GSDKJniApi.sReportData.clear();
        }
        // With delay > 0, a SpeedTimerTask is scheduled delay ms from now. notifyStartSpeed
        // cancels it when this call finishes, so with delay 5000 the task fires only if the native
        // start is still running after five seconds.
        if (delay > 0) {
            if (speedTimer != null) {
                speedTimer.cancel();
            }
            speedTimer = new Timer();
            speedTimer.schedule(new SpeedTimerTask(this, vip, vport), delay);
        }
        // The result, control mode, data key and cloud token are reset before any work, so a
        // failure cannot leave values from the previous start behind.
        speedResult = 10000;
        setCtrlMode(-1);
        SpeedManager.getInstance().setDataKey("");
        SpeedManager.getInstance().setCloudToken("");
        this.vipAddress = vip;
        int result = 0;
        String getIpByDomain = vip;
        // A domain name is resolved here. The first IP becomes the target, and every resolved IP
        // is registered with the library through addDomainIp.
        if (!GSDKUtils.isIpAddress(vip)) {
            List<String> domainIps = GSDKUtils.getDomainIpList(vip);
            if (domainIps != null && domainIps.size() > 0) {
                getIpByDomain = domainIps.get(0);
                for (String ip : domainIps) {
                    Speed.addDomainIp(vip, ip);
                }
            }
        }

        // -6 is set when neither the input nor its first resolved address is an IP literal, for
        // example when DNS returns nothing.
        if (!GSDKUtils.isIpAddress(getIpByDomain))
            result = -6;
        Logger.d("startSpeed, getIpByDomain:" + getIpByDomain);
        long startTime = System.currentTimeMillis();
        if (result == 0) {
            // Both the control host and the speed host must resolve to at least one IP. If either
            // list is empty, the native call is skipped and the result is -8.
            List<String> cip = GSDKUtils.getDomainIpList(controlHostMocmna);
            String openid = getOpenId();
            String json = buildCloudJson(zoneId, getIpByDomain);

            List<String> mip = GSDKUtils.getDomainIpList("speed.accel-b.example");
            // A fresh random UUID is used as the ticket for each start call.
            String ticket = UUID.randomUUID().toString();
            if (cip != null && cip.size() > 0 && mip != null && mip.size() > 0) {
                Logger.d("cip: " + cip.get(0));
                Logger.d("mip: " + mip.get(0));
                result = Speed.startSpeed(cip.get(0), 31002, getIpByDomain,
                        vport, timeOut, extra, json, code, openid, mip.get(0), 8090, ticket, delay);
            } else {
                Logger.d("cip default: 203.0.113.10");
                result = -8;
            }
        }
        speedResult = result;

        //流程跟踪
        try {
            // Any exception from the data-report call is swallowed, so reporting can never change
            // the result.
            GSDKJniApi._addDataReport("client", "normalflag:" + String.valueOf(result));
        } catch (Exception ex) {
        }

        long endTime = System.currentTimeMillis();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("flag", String.valueOf(result));
        map.put("param_FailCode", String.valueOf(result));
        // Newlines in the library's detail text become spaces, so the detail fits in the single
        // "extra" report field.
        String detailInfo = Speed.getDetailInfo("", 0).replace("\n", " ");
        map.put("extra", detailInfo);
        long elapse = endTime - startTime;
        map.put("exapse", Long.toString(elapse));
        // ctrlno carries errno only for -3, -11 and -12; errno itself is set elsewhere through
        // setErrno. Every other result reports 0.
        if (result == -3 || result == -11 || result == -12)
            map.put("ctrlno", String.valueOf(errno));
        else
            map.put("ctrlno", String.valueOf(0));
        // Combines zone id and open id, so zone 7 with open id "u1" is reported as "7_u1".
        map.put("openid", zoneId + "_" + SpeedManager.getInstance().getOpenId());
        map.put("netype", String.valueOf(DevicesInfo.testGetNetworkState()));
        // sStartReportData is merged last, so any key it shares with the fields above overwrites
        // them.
        try {
            if (GSDKJniApi.sStartReportData != null && GSDKJniApi.sStartReportData.size() > 0)
                map.putAll(GSDKJniApi.sStartReportData);
        } catch (Exception ex) {
        }
        // The event counts as a success only when result is 0, and elapse covers the DNS lookups
        // and the native call.
        boolean ret = BeaconUserAction.onUserAction(BeaconUserAction.START_RESULT_EVENT_NAME,
                result == 0, elapse, -1, map, true);

        Logger.d("report start eventname" + BeaconUserAction.START_RESULT_EVENT_NAME + "=>ret:" + ret + ",elapse:" + elapse + ",errno:" + errno + ",flag:" + result);
        Logger.debug("report start flag:" + result + ",extra:" + detailInfo);
        String desc = "";
        // Each known code maps to a fixed description. Any code not listed here, such as -7,
        // leaves desc empty.
        switch (result) {
            case -12:
                desc = "请求协商失败";
                break;
            case -11:
                desc = "请求调度失败";
                break;
            case -8:
                desc = "中控DNS请求失败";
                break;
            case -6:
                desc = "GameServer DNS请求失败";
                break;
            case -5:
                desc = "hook失败";
                break;
            case -4:
                desc = "未达到加速条件";
                break;
            case -3:
                desc = "请求中控失败";
                break;
            case -2:
                desc = "unknown、2G或者无网络";
                break;
            case -1:
                desc = "初始化时获取JVM失败 ";
                break;
            case 0:
                desc = "成功 ";
                break;
            case 1:
                desc = "正在执行startSpeed";
                break;
            case 2:
                desc = "无需开启加速";
                break;
        }

        // Observers are notified before the network statistics refresh, on the thread that ran
        // startSpeed.
        notifyStartSpeed(new StartSpeedRet(vip, vport, timeOut, result, desc));
        //网络统计
        NetStatsUtils.refresh();
        return result;
    }

    /**
     * Cancels and clears the pending start timer so that its task no longer fires, then calls
     * speedObserver synchronously if one is set.
     */
    public void notifyStartSpeed(StartSpeedRet data) {
        if (speedTimer != null) {
            Logger.debug("cancel timer");
            speedTimer.cancel();
            speedTimer = null;
        }
        Logger.d("StartSpeedRet, type:" + data.type + ",flag:" + data.flag);
        if (speedObserver != null)
            speedObserver.OnStartSpeedNotify(data.type, data.flag, data.desc);
    }

    /**
     * Only packages the arguments and queues message 1 on the GSDK thread. A zoneId of 0 or less
     * is replaced by the zone id stored by init or setZoneId.
     */
    public void postStartSpeed(final String vip, final int vport, final int type, final String extra,
                               final int zoneId, final int zoneid, final int timeOut, final int timerTimeout) {
        int zoneID = zoneId;
        if (zoneId <= 0)
            zoneID = this.zoneId;
        // SpeedRequest's constructor is positional, so type fills its timeOut slot, timeOut its
        // code slot and timerTimeout its delay slot.
        SpeedRequest request = new SpeedRequest(vip, vport, type, extra, zoneID, zoneid, timeOut, timerTimeout);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = request;
        speedHandler.sendMessage(msg);
    }

    /**
     * Calls the library directly on the caller's thread instead of queuing, so it does not wait
     * behind a startSpeed running on the GSDK thread.
     */
    public void forceStop(String vip, int vport) {
        Logger.d("forceEndSpeed");
        Speed.forceEndSpeed(vip, vport);
    }

    /**
     * Only vip and vport matter for an end request. Queuing it as message 2 makes it run after any
     * start request posted earlier.
     */
    public void postEndSpeed(String vip, int vport) {
        SpeedRequest request = new SpeedRequest(vip, vport, 0, "", 0, 0, 0, 0);
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = request;
        speedHandler.sendMessage(msg);
    }

    /**
     * Creates the listener only once and registers it for signal-strength changes. If appContext
     * is null, nothing is registered, and any exception from registering is logged and dropped.
     */
    void startSignalListener() {
        Logger.debug("startMobileSignalListener");
        if (signalListener == null) {
            signalListener = new SignalStrengthListener();
        }
        try {
            if (appContext != null) {
                Logger.debug("startMobileSignalListener 2");

                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch (Exception e) {
            Logger.e("startMobileSignal:" + e.getMessage());
        }
    }

    /**
     * Reads the level through reflection: getLevel for GSM signals and for any signal on API level
     * M or later, getEvdoLevel for non-GSM signals below M. Any reflection failure is logged and
     * leaves netType unchanged.
     */
    class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                int level = 1;
                if (signalStrength.isGsm()) {
                    Method signalMethod = SignalStrength.class.getMethod("getLevel");
                    signalMethod.setAccessible(true);
                    level = (Integer) signalMethod.invoke(signalStrength);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Method signalMethod = SignalStrength.class.getMethod("getLevel");
                        signalMethod.setAccessible(true);
                        level = (Integer) signalMethod.invoke(signalStrength);
                    } else {
                        Method signalMethod = SignalStrength.class.getMethod("getEvdoLevel");
                        signalMethod.setAccessible(true);
                        level = (Integer) signalMethod.invoke(signalStrength);
                    }
                }
                // A level of 5 is stored as 4, so for example a reported 5 becomes netType 4.
                if (level == 5)
                    level = 4;
                SpeedManager.getInstance().setNetType(level);
            } catch (Exception ex) {
                Logger.w("MobileSignalState:" + ex.getMessage());
            }
        }
    }

    /**
     * Returns the library's errno for one cloud-config request, where 0 means success. If neither
     * native call completes, the initial -1 is returned.
     */
    private static int requestCloud(String cip, int dynamicProxy) {
        int errno = -1;
        String json = SpeedManager.getInstance().buildCtrlJson(dynamicProxy);
        // Falls back to a minimal request body if building one produced null or an empty string.
        if (json == null || "".equals(json))
            json = "{\"zoneid\":0,\"openid\":\"UNKNOWN\", \"version\":1}";
        try {
            errno = Speed.requestCloud(cip, 31002, json);
        } catch (UnsatisfiedLinkError e) {
            try {
                Logger.e("Can't Load gsdk.so in requestCloud, try call getSocketFd");
                Speed.getSocketFd();
                Logger.e("getSocketFd success");
            } catch (UnsatisfiedLinkError e2) {
                Logger.e("getSocketFd failed:" + e2.getMessage());
            }
            try {
                Logger.e("Can't Load gsdk.so in requestCloud, try reload");
                SoLoader.loadLibrary(SpeedManager.getInstance().getContext());
                Logger.e("reload success");
                errno = Speed.requestCloud(cip, 31002, json);
                Logger.e("requestCloud success");
            } catch (UnsatisfiedLinkError e2) {
                Logger.e("reload error : " + e2.getMessage());
            } catch (Exception e3) {
                Logger.e("reload exception : " + e3.getMessage());
            }
        }
        return errno;
    }

    /**
     * Replaces the whole cache and restarts the retry interval; it is called only after a cloud
     * fetch succeeds.
     */
    private static void cacheCloudIps(List<String> ips) {
        cloudIps.clear();
        cloudIps.addAll(ips);
        cloudIpsTime = System.currentTimeMillis();
    }

    /**
     * Checks whether the current cloud config lacks the rule tables its switches need. Because &&
     * binds tighter than ||, the expression is true when Ping is on with no router rules, when
     * Export is on with no export rules, when Routermacs is on with no terminate rules, or when
     * Direct is on and both the query and direct tables are empty.
     */
    private static boolean isKartinConfigFailed() {
        HashMap<Integer, ProbeResult> router = GSDKJniApi.getKartinRouterRules();
        HashMap<Integer, ProbeResult> export = GSDKJniApi.getKartinExportRules();
        HashMap<Integer, ProbeResult> terminate = GSDKJniApi.getKartinTerminateRules();
        HashMap<Integer, ProbeResult> signal = GSDKJniApi.getKartinSignalRules();
        HashMap<Integer, ProbeResult> query = GSDKJniApi.getKartinQueryRules();
        HashMap<Integer, ProbeResult> direct = GSDKJniApi.getKartinDirectRules();
        boolean endable_direct = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Direct);
        boolean enable_export = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Export);
        boolean enable_routermacs = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Routermacs);

        return KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Ping) &&
                (router == null || router.size() == 0) ||
                (enable_export && (export == null || export.size() == 0)) ||
                (enable_routermacs && (terminate == null || terminate.size() == 0)) ||
                endable_direct && query.size() == 0 && direct.size() == 0;
    }

    /**
     * Takes the library's own UDP traffic and a fixed tick out of the NIC flow counters, keeping
     * the unadjusted values in auxT and auxS. For example, with netType 4, valueM 2, t 0, valueS
     * 100, self_tcp_snd 10 and tick 3: xt is -2, tsndpk is -4, and valueS becomes 100-10+4-3 = 91.
     */
    private void updateNetCounters(int netType, int self_tcp_snd, int self_tcp_rcv, int t, int tick) {
        int tsndpk = 0;
        int trcvpk = 0;
        kartinParams.auxT = kartinParams.valueS;
        kartinParams.auxS = kartinParams.valueR;

        // The valueM-based packet estimate applies only on network state 4 with a positive valueM;
        // in any other case both estimates stay 0.
        if (netType == 4 && kartinParams.valueM > 0) {
            int xt = t - kartinParams.valueM;
            tsndpk = xt * 3 + kartinParams.valueM;
            trcvpk = kartinParams.valueM;
        }
        kartinParams.valueS = kartinParams.valueS - self_tcp_snd - tsndpk - tick;
        kartinParams.valueR = kartinParams.valueR - self_tcp_rcv - trcvpk - tick;

        Logger.debug("origsnd:" + kartinParams.auxT + ",newsnd:" + kartinParams.valueS + ",selfsnd:" + self_tcp_snd + ",tsndpk:" + tsndpk + ",tt:" + t);
        Logger.debug("origrcv:" + kartinParams.auxS + ",newrcv:" + kartinParams.valueR + ",selfrcv:" + self_tcp_rcv + ",tsndpk:" + trcvpk);
    }

    /**
     * Returns true after posting a terminal result: flag -1 for network state 0, and flag -5 for
     * state 1 along with its signal info. Callers must stop the query when it returns true.
     */
    private boolean checkNetworkJump(int networkType, String tag, int zoneId) {
        if (networkType == 0) {
            KartinRet ret = new KartinRet();
            ret.flag = -1;
            ret.desc = "无网络";
            ret.tag = tag;
            postQueryResult(ret, zoneId);
            return true;
        } else if (networkType == 1) {
            KartinRet ret = new KartinRet();
            ret.flag = -5;
            ret.desc = "2G网络下网速差";
            ret.jump_network = networkType;
            ret.jump_signal = GSDKJniApi.getSignalInfo(networkType);
            ret.tag = tag;
            postQueryResult(ret, zoneId);
            return true;
        }
        return false;
    }

    /**
     * Returns true after posting a -2 failure and false when the query may go on. When the cache
     * is still valid, no request is made and false is returned.
     */
    private boolean queryCloud(String tag, int zoneId) {
        List<String> cip = GSDKUtils.getDomainIpList(controlHostMna);
        if (cip != null && cip.size() > 0) {
            // A first resolved IP that is not among the cached IPs counts as an operator change;
            // an empty cache after a failed init fetch always counts as one.
            boolean isOperatorChange = !cloudIps.contains(cip.get(0));
            boolean ConfigFailed = isKartinConfigFailed();
            long tt = System.currentTimeMillis() - cloudIpsTime;
            // Both sides are in milliseconds, so with an interval of 60000 a cache written 61
            // seconds ago forces a refresh.
            boolean isTimeout = (tt > GSDKJniApi.getKartinCtrlRetryInterval());

            Logger.d("MSG_KARTIN_QUERY cloud cip: " + cip.get(0) + ",isOperatorChange:" + isOperatorChange + ",ConfigFailed:" + ConfigFailed + ",isTimeout:" + isTimeout + ",interval:" + tt);
            if (isOperatorChange || ConfigFailed || isTimeout)
                cloudUpdated = true;
            else
                cloudUpdated = false;
            // Cleared for every query, so the report carries only this query's cloud errno.
            kartinErrno = 0;
            if (cloudUpdated) {
                int errno = requestCloud(cip.get(0), zoneId);
                if (errno == 0) {
                    // The config is checked again after a successful fetch. A config that is still
                    // unusable posts a failure and is not cached, so the next query fetches again.
                    boolean ConfigFailed2 = isKartinConfigFailed();
                    Logger.debug("MSG_KARTIN_QUERY ConfigFailed2:" + ConfigFailed2);
                    if (ConfigFailed2) {
                        KartinRet ret = new KartinRet();
                        ret.tag = tag;
                        ret.flag = -2;
                        ret.desc = "请求云控失败：云控配置解析失败";
                        postQueryResult(ret, zoneId);
                        return true;
                    }
                    // The IPs are cached only after the fetched config passes the check, which
                    // also restarts the retry interval.
                    cacheCloudIps(cip);
                } else {
                    kartinErrno = errno;
                    KartinRet ret = new KartinRet();
                    ret.flag = -2;

                    String desc = "";
                    // The errno is classified by range, and 44444 is tested before the >= 40000
                    // range it would otherwise fall into. For example, errno 23456 gets the
                    // send-failure description.
                    if (errno == 44444)
                        desc = "创建Socket失败";
                    else if (errno >= 10000 && errno < 20000)
                        desc = "Socket连接失败";
                    else if (errno >= 20000 && errno < 30000)
                        desc = "Socket发送失败";
                    else if (errno >= 30000 && errno < 40000)
                        desc = "Socket接收失败";
                    else if (errno >= 40000)
                        desc = "Socket接收JSON内容失败";

                    ret.desc = "请求云控失败,errno:" + errno + "," + desc;
                    ret.tag = tag;
                    postQueryResult(ret, zoneId);
                    return true;
                }
            }
        } else {
            KartinRet ret = new KartinRet();
            ret.flag = -2;
            ret.desc = "请求云控失败：域名解析失败";
            ret.tag = tag;
            postQueryResult(ret, zoneId);
            return true;
        }
        //请求云端成功
        return false;
    }

    /**
     * Runs only when the CDN switch is on, and requests a master only after a cloud refresh or
     * when the last master result was not 0. Returns true after posting a -2 failure.
     */
    private boolean queryCdnMaster(String tag, int zoneId) {
        if (GSDKJniApi.getKartinCDN()) {
            Logger.debug("MSG_KARTIN_QUERY fUpdate:" + cloudUpdated + ",CDNMaster:" + cdnMaster);
            if (cloudUpdated || cdnMaster != 0) {
                List<String> mip = GSDKUtils.getDomainIpList("speed.accel-b.example");
                if (mip != null && mip.size() > 0) {
                    int irid = 0;
                    try {
                        // A non-numeric appId leaves irid at 0; the exception is printed.
                        irid = Integer.valueOf(appId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cdnMaster = Speed.cdnReqCloudMaster(mip.get(0), 8090, irid, getOpenId());
                    if (cdnMaster != 0) {
                        // Error 53011 is tolerated when the signal info for the current network is
                        // 1 or less, and the query goes on. cdnMaster keeps 53011, so the next
                        // query asks again.
                        if (GSDKJniApi.getSignalInfo(DevicesInfo.getNetworkState()) <= 1 &&
                                cdnMaster == 53011) {
                        } else {
                            KartinRet ret = new KartinRet();
                            ret.flag = -2;
                            ret.desc = "请求Master失败,errno:" + cdnMaster;
                            ret.tag = tag;
                            postQueryResult(ret, zoneId);
                            return true;
                        }
                    }
                } else {
                    KartinRet ret = new KartinRet();
                    ret.flag = -2;
                    ret.desc = "请求Master失败,域名解析失败";
                    ret.tag = tag;
                    postQueryResult(ret, zoneId);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a fresh KartinParams, runs the direct UDP loop when the Direct switch is on and, on
     * network state 4 with the NIC switch on, brackets that loop with NIC snapshots to measure
     * flow and error counts. It then copies the loss data and adjusts the hop values. It always
     * returns false.
     */
    private boolean collectLossRate(String tag, int networkType) {
        kartinParams = new KartinParams();
        jumpState = 0;
        tick = 3;
        Map<String, Object> start = null;

        boolean enable_nic = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.NIC);
        if (!enable_nic)
            Logger.debug("NIC switch close");

        if (networkType == 4 && enable_nic)
            start = NetStatsUtils.snapshot();

        if (networkType == 4) {
            SpeedConfig config = GSDKJniApi.getKartinCloudConfig();
            boolean enable_direct = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Direct);
            if (enable_direct)
                LossRateCounter.startUdpLoop(config, GSDKJniApi.getKartinSpeedip(), GSDKJniApi.getKartinSpeedport());
            else
                Logger.debug("Direct switch close");
        } else {
            // On any state other than 4, valueM is set to -1 and no NIC counters are taken, so
            // valueR, valueS and the error fields keep the defaults of the new KartinParams.
            kartinParams.valueM = -1;
            SpeedConfig config = GSDKJniApi.getKartinCloudConfig();
            boolean enable_direct = KartinSwitches.isEnabled(GSDKJniApi.getKartinSwitch(), KartinSwitches.SwitchType.Direct);
            if (enable_direct)
                LossRateCounter.startUdpLoop(config, GSDKJniApi.getKartinSpeedip(), GSDKJniApi.getKartinSpeedport());
            else
                Logger.debug("Direct switch close");
        }

        // The end snapshot follows the UDP loop, so the diff covers the loop's own traffic.
        // updateNetCounters then removes that traffic, and any exception there is only logged.
        if (networkType == 4 && enable_nic) {
            Map<String, Object> end = NetStatsUtils.snapshot();
            applyNetErrorInfo(start, end);
            try {
                updateNetCounters(networkType, LossRateCounter.getSendCount(), LossRateCounter.getRecvCount(), jumpState, tick);
            } catch (Exception e) {
                Logger.e("updateParamsRcvSndPk,err:" + e.getMessage());
            }
        }

        LossRateCounter.DgnData data = LossRateCounter.getDgnData();
        kartinParams.valueD = data.direct;
        kartinParams.valueX = data.drops;
        kartinParams.valueY = data.jumps;
        kartinParams.valueZ = data.pdrops;
        Logger.debug("direct:" + kartinParams.valueD + ",drops:" + kartinParams.valueX + ",jumps:" + kartinParams.valueY + ",pdrops:" + kartinParams.valueZ);
        // auxB and auxC keep valueH and valueD as they were before adjustment, and auxD is set to
        // 1 when either one changes. All three are reported as "out", "direct" and "modified".
        kartinParams.auxB = kartinParams.valueH;
        kartinParams.auxC = kartinParams.valueD;
        if (networkType == 4) {
            // On state 4, a valueH that does not exceed valueF is raised above it. For example,
            // valueF 20 and valueH 15 give valueH = 20 + getRandom(1, 10). The check below then
            // raises valueD above the new valueH in the same way, with getRandom(5, 15).
            if (kartinParams.valueF >= kartinParams.valueH && kartinParams.valueH > 0) {
                kartinParams.auxB = kartinParams.valueH;
                kartinParams.valueH = kartinParams.valueF + GSDKUtils.getRandom(1, 10);
                kartinParams.auxD = 1;
            }
            if (kartinParams.valueH >= kartinParams.valueD && kartinParams.valueD > 0) {
                kartinParams.auxC = kartinParams.valueD;
                kartinParams.valueD = kartinParams.valueH + GSDKUtils.getRandom(5, 15);
                kartinParams.auxD = 1;
            }
        } else {
            if (kartinParams.valueH >= kartinParams.valueD && kartinParams.valueD > 0) {
                kartinParams.auxC = kartinParams.valueD;
                kartinParams.valueD = kartinParams.valueH + GSDKUtils.getRandom(5, 15);
                kartinParams.auxD = 1;
            }
        }
        return false;
    }

    /**
     * Copies NIC error, drop and flow deltas into kartinParams. Nothing changes when start is
     * null, because no snapshot was taken, or when the diff returns null.
     */
    private void applyNetErrorInfo(Map<String, Object> start, Map<String, Object> end) {
        if (start != null) {
            Map<String, Object> ret = NetStatsUtils.diff(start, end);
            if (ret != null) {
                NetStatsUtils.DevInfo devInfo = (NetStatsUtils.DevInfo) ret.get("dev");
                NetStatsUtils.FlowInfo flowInfo = (NetStatsUtils.FlowInfo) ret.get("flow");
                if (kartinParams != null) {
                    kartinParams.valueV = devInfo.rcvErrors;
                    kartinParams.valueW = devInfo.rcvDrops;
                    kartinParams.valueT = devInfo.sndErrors;
                    kartinParams.valueU = devInfo.sndDrops;
                    kartinParams.valueR = flowInfo.rcvCount;
                    kartinParams.valueS = flowInfo.sndCount;
                    Logger.debug("setNetErrorInfo: " + NetStatsUtils.format(start));
                    Logger.debug("setNetErrorInfo: " + NetStatsUtils.format(end));
                    Logger.debug("setNetErrorInfo div,rcv(" + kartinParams.valueR + "," + kartinParams.valueW + "," + kartinParams.valueV + "),snd(" + kartinParams.valueS + "," + kartinParams.valueU + "," + kartinParams.valueT + ")");
                }
            }
        }
    }

    /**
     * Checks the network state read after loss collection. A move into or out of state 4 between
     * the two reads posts flag -4 and returns true.
     */
    private boolean checkQueryTypeChange(String tag, int oldNetworkType, int networkType, int zoneId) {
        if (!checkNetworkJump(networkType, tag, zoneId)) {
            if ((networkType == 4 && oldNetworkType != 4) || (networkType != 4 && oldNetworkType == 4)) {
                KartinRet ret = new KartinRet();
                ret.flag = -4;
                ret.desc = "查询过程网络类型切换";
                ret.tag = tag;
                postQueryResult(ret, zoneId);
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates every rule group against the current parameters and posts a flag 0 result. The
     * fields of any group without a matching rule keep the defaults set by KartinRet's
     * constructor.
     */
    private void runKartinQuery(String tag, int zoneId) {
        if (kartinParams == null)
            kartinParams = new KartinParams();

        //TESTVALUE#3#-68#20#4#112#6
        try {
            // A tag like TESTVALUE#3#-68#20#4#112#6 splits into 7 parts and sets valueB=3,
            // valueC=-68, valueF=20, valueG=4, valueH=112 and valueM=6. A 17-part tag also sets
            // the counter fields, and any other count changes nothing.
            if (tag != null && tag.startsWith("TESTVALUE")) {
                String[] parts = tag.split("#");
                if (parts != null && parts.length == 7) {
                    kartinParams.valueB = Integer.valueOf(parts[1]);
                    kartinParams.valueC = Integer.valueOf(parts[2]);
                    kartinParams.valueF = Integer.valueOf(parts[3]);
                    kartinParams.valueG = Integer.valueOf(parts[4]);
                    kartinParams.valueH = Integer.valueOf(parts[5]);
                    kartinParams.valueM = Integer.valueOf(parts[6]);
                } else if (parts != null && parts.length == 17) {
                    kartinParams.valueB = Integer.valueOf(parts[1]);
                    kartinParams.valueC = Integer.valueOf(parts[2]);
                    kartinParams.valueF = Integer.valueOf(parts[3]);
                    kartinParams.valueG = Integer.valueOf(parts[4]);
                    kartinParams.valueH = Integer.valueOf(parts[5]);
                    kartinParams.valueM = Integer.valueOf(parts[6]);
                    kartinParams.valueR = Integer.valueOf(parts[7]);
                    kartinParams.valueV = Integer.valueOf(parts[8]);
                    kartinParams.valueW = Integer.valueOf(parts[9]);
                    kartinParams.valueS = Integer.valueOf(parts[10]);
                    kartinParams.valueT = Integer.valueOf(parts[11]);
                    kartinParams.valueU = Integer.valueOf(parts[12]);
                    kartinParams.valueD = Integer.valueOf(parts[13]);
                    kartinParams.valueX = Integer.valueOf(parts[14]);
                    kartinParams.valueY = Integer.valueOf(parts[15]);
                    kartinParams.valueZ = Integer.valueOf(parts[16]);
                }
            }
        } catch (Exception ex) {
            Logger.e("TESTVALUE, msg:" + ex.getMessage());
        }

        // The evaluator takes its value map after any test overrides, so the rules see the
        // overridden values.
        ExpressionEvaluator calculate = new ExpressionEvaluator(kartinParams.toValueMap());
        Logger.d("mKartinParams:" + kartinParams.toString());
        KartinRet ret = new KartinRet(kartinParams);
        // A jump_export above a jump_direct of more than 5 is pulled below it, so jump_direct 20
        // with jump_export 30 gives jump_export 15.
        if (ret.jump_direct > 5 && ret.jump_export > 0 && ret.jump_export > ret.jump_direct)
            ret.jump_export = ret.jump_direct - 5;
        ret.tag = tag;

        HashMap<Integer, ProbeResult> router = GSDKJniApi.getKartinRouterRules();
        HashMap<Integer, ProbeResult> export = GSDKJniApi.getKartinExportRules();
        HashMap<Integer, ProbeResult> terminate = GSDKJniApi.getKartinTerminateRules();
        HashMap<Integer, ProbeResult> signal = GSDKJniApi.getKartinSignalRules();
        HashMap<Integer, ProbeResult> direct = GSDKJniApi.getKartinDirectRules();
        HashMap<Integer, ProbeResult> netinfo = GSDKJniApi.getKartinNetworkRules();
        HashMap<Integer, ProbeResult> query = GSDKJniApi.getKartinQueryRules();

        // Rules are tried in ascending key order, past any gap, and the first one whose expression
        // (expression) evaluates to 1 wins. level holds the status and reason the description. A group with
        // no matching rule leaves its defaults.
        for (Integer id : new TreeSet<Integer>(router.keySet())) {
            ProbeResult p = router.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.router_status = p.level;
                ret.router_desc = p.reason;
                break;
            }
        }

        for (Integer id : new TreeSet<Integer>(export.keySet())) {
            ProbeResult p = export.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.export_status = p.level;
                ret.export_desc = p.reason;
                break;
            }
        }

        for (Integer id : new TreeSet<Integer>(terminate.keySet())) {
            ProbeResult p = terminate.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.terminal_status = p.level;
                ret.terminal_desc = p.reason;
                break;
            }
        }

        for (Integer id : new TreeSet<Integer>(signal.keySet())) {
            ProbeResult p = signal.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.signal_status = p.level;
                ret.signal_desc = p.reason;
                break;
            }
        }

        for (Integer id : new TreeSet<Integer>(direct.keySet())) {
            ProbeResult p = direct.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.direct_status = p.level;
                // For the app id this compares against, the raw drop, jump and pdrop counters are
                // appended to the description in brackets.
                if (appId != null && appId.equals("YOUR_APP_ID"))
                    ret.direct_desc = p.reason + "[" + kartinParams.valueX + "," + kartinParams.valueY + "," + kartinParams.valueZ + "]";
                else
                    ret.direct_desc = p.reason;
                break;
            }
        }

        for (Integer id : new TreeSet<Integer>(netinfo.keySet())) {
            ProbeResult p = netinfo.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.netinfo_status = p.level;
                // For that same app id, the receive and send counters before and after adjustment
                // are appended to the network description.
                if (appId != null && appId.equals("YOUR_APP_ID"))
                    ret.netinfo_desc = p.reason + "[rcv(" + kartinParams.auxS + "," + kartinParams.valueR + "," + kartinParams.valueW + "," + kartinParams.valueV + ");snd(" + kartinParams.auxT + "," + kartinParams.valueS + "," + kartinParams.valueU + "," + kartinParams.valueT + ")]";
                else
                    ret.netinfo_desc = p.reason;
                break;
            }
        }

        // The query table sets only network_star, and the first matching rule decides it.
        for (Integer id : new TreeSet<Integer>(query.keySet())) {
            ProbeResult p = query.get(id);
            long result = calculate.evaluate(p.expression);
            if (result == 1) {
                ret.network_star = p.level;
                break;
            }
        }

        ret.flag = 0;
        ret.desc = "成功";

        postQueryResult(ret, zoneId);
    }

    /**
     * The result and the current kartinParams reference travel together to the main looper, with
     * zoneId in arg1. Because collectLossRate creates a new object for each query, a later query
     * does not overwrite the values this result refers to.
     */
    public void postQueryResult(KartinRet ret, int zoneId) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = new Object[]{ret, kartinParams};
        msg.arg1 = zoneId;
        resultHandler.sendMessage(msg);
    }

    /**
     * Uses whatever kartinParams holds at call time, not the object captured when a result was
     * posted.
     */
    public void notifyQueryResult(KartinRet ret, int zoneId) {
        notifyQueryResult(ret, zoneId, this.kartinParams);
    }

    /**
     * The report is sent first, then negative jump values are clamped, then each observer is
     * called on the current thread.
     */
    private void notifyQueryResult(KartinRet ret, int zoneId, KartinParams kartinParams) {
        if (speedObserver != null)
            Logger.d("notifyQueryKartinResult, flag:" + ret.flag + ",observer not null," + "detail(" + ret.jump_network + "," + ret.jump_signal + "," + ret.jump_router + "," + ret.jump_export + "," + ret.jump_terminal + "," + ret.jump_direct + ")");
        else
            Logger.d("notifyQueryKartinResult, flag:" + ret.flag + ",observer is null," + "detail(,observer not null," + "detail(" + ret.jump_network + "," + ret.jump_signal + "," + ret.jump_router + "," + ret.jump_export + "," + ret.jump_terminal + "," + ret.jump_direct + ")");
        // The report is built only when the cloud config enables reporting. An exception while
        // building or sending it is printed, and the observers are still notified.
        if (GSDKJniApi.getKartinReport()) {
            try {
                HashMap<String, String> map = new HashMap();
                map.put("tag", ret.tag);
                map.put("flag", String.valueOf(ret.flag));
                map.put("desc", ret.desc);
                map.put("net", String.valueOf(ret.jump_network));
                map.put("sig", String.valueOf(ret.jump_signal));
                map.put("sc", ret.signal_desc);
                map.put("router", String.valueOf(ret.jump_router));
                map.put("rs", String.valueOf(ret.router_status));
                map.put("rd", ret.router_desc);
                // Reports the unadjusted valueH and the final jump_export joined by "_", with -1
                // in place of the first part when there are no params.
                map.put("out", (kartinParams != null ? kartinParams.auxB : -1) + "_" + String.valueOf(ret.jump_export));
                map.put("es", String.valueOf(ret.export_status));
                map.put("ed", ret.export_desc);
                map.put("terminal", String.valueOf(ret.jump_terminal));
                map.put("ts", String.valueOf(ret.terminal_status));
                map.put("td", ret.terminal_desc);
                map.put("tproxy", String.valueOf(ret.jump_proxy));
                map.put("tedge", String.valueOf(ret.jump_edge));
                map.put("openid", zoneId + "_" + SpeedManager.getInstance().getOpenId());
                map.put("direct", (kartinParams != null ? kartinParams.auxC : -1) + "_" + String.valueOf(ret.jump_direct));
                map.put("ds", String.valueOf(ret.direct_status));
                map.put("dd", String.valueOf(ret.direct_desc));
                map.put("modified", "" + (kartinParams != null ? kartinParams.auxD : 0));
                map.put("errno", "" + kartinErrno);
                if (GSDKJniApi.getKartinCDN()) {
                    String ip = Speed.getKartinEdge();
                    map.put("cdnproxy", ip);
                }
                SpeedConfig config = GSDKJniApi.getKartinCloudConfig();
                if (config != null) {
                    map.put("vipsvr", config.vip + ":" + config.port);
                }

                if (kartinParams != null) {
                    map.put("netinfo",
                            kartinParams.valueR + "_"
                                    + kartinParams.auxS + "_"
                                    + kartinParams.valueV + "_"
                                    + kartinParams.valueW + "_"
                                    + kartinParams.valueS + "_"
                                    + kartinParams.auxT + "_"
                                    + kartinParams.valueT + "_"
                                    + kartinParams.valueU
                    );
                    map.put("directvalue",
                            kartinParams.valueX + "_"
                                    + kartinParams.valueY + "_"
                                    + kartinParams.valueZ
                    );
                } else {
                    // Without params, fixed -1 strings fill the counter fields.
                    map.put("netinfo", "-1_-1_-1_-1_-1_-1");
                    map.put("directvalue", "-1_-1_-1");
                }
                map.put("nets", String.valueOf(ret.netinfo_status));
                map.put("netd", String.valueOf(ret.netinfo_desc));
                map.put("speedip", String.valueOf(GSDKJniApi.getKartinSpeedip()));
                map.put("randomip", String.valueOf(GSDKJniApi.getKartinRProxyIp()));
                int isCDN = GSDKJniApi.getKartinCDN() ? 1 : 0;
                map.put("usecdn", String.valueOf(isCDN));
                map.put("wmac",
                        DevicesInfo.getRouterMac() + "_" + DevicesInfo.getWifiSSID());
                map.put("pcell", DevicesInfo.getPhoneCellInfo());
                LocationHelper helper = LocationHelper.getInstance();
                map.put("location", helper.getLatitude() + "_" + helper.getLongitude());
                boolean reported = BeaconUserAction.onUserAction(BeaconUserAction.KARTIN_QUERY_REPORT_EVENT_NAME, true, 0, -1, map, true);
                Logger.debug("report eventname:" + BeaconUserAction.KARTIN_QUERY_REPORT_EVENT_NAME + ",result: " + reported);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The clamping happens after the report, so the report keeps the raw negative values while
        // observers get 0. For example, a jump_router of -1 is reported as "-1" and delivered as
        // 0.
        if (ret.jump_network < 0)
            ret.jump_network = 0;
        if (ret.jump_signal < 0)
            ret.jump_signal = 0;
        if (ret.jump_router < 0)
            ret.jump_router = 0;
        if (ret.jump_export < 0)
            ret.jump_export = 0;
        if (ret.jump_terminal < 0)
            ret.jump_terminal = 0;
        if (ret.jump_direct < 0)
            ret.jump_direct = 0;


        if (speedObserver != null)
            speedObserver.OnQueryKartinNotify(ret.tag, ret.flag, ret.desc,
                    ret.jump_network, ret.jump_signal,
                    ret.jump_router, ret.router_status, ret.router_desc,
                    ret.jump_export, ret.export_status, ret.export_desc,
                    ret.jump_terminal, ret.terminal_status, ret.terminal_desc,
                    ret.jump_proxy, ret.jump_edge,
                    ret.signal_desc, ret.signal_status,
                    ret.jump_direct, ret.direct_status, ret.direct_desc,
                    ret.netinfo_status, ret.netinfo_desc
            );

        // Each GHObserver receives the same KartinRet object, already clamped.
        if (ghObservers != null && ghObservers.size() > 0) {
            for (GHObserver observer : ghObservers) {
                observer.OnQueryKartinNotify(ret);
            }
        }
    }

    /**
     * Queues the initial cloud-config fetch on the KarTin thread, then passes that same handler to
     * LocationHelper and requests a location. Setting cdnMaster to -1 makes the next CDN-enabled
     * query request a master.
     */
    private void initKartinState() {
        if (kartinHandler != null) {
            kartinHandler.sendEmptyMessage(1);
            LocationHelper.init(getContext(), kartinHandler);
            LocationHelper.getInstance().requestLocation();
        }
        cdnMaster = -1;
    }

    /**
     * A zoneId of 0 or less falls back to the stored zone id. Without a KarTin handler, a -3
     * result is posted at once.
     */
    public void queryKartin(String tag, int zoneId) {
        if (zoneId <= 0)
            zoneId = this.zoneId;
        if (kartinHandler != null) {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = tag;
            msg.arg1 = zoneId;
            kartinHandler.sendMessage(msg);
        } else {
            KartinRet ret = new KartinRet();
            ret.tag = tag;
            ret.flag = -3;
            ret.desc = "初始化MNA失败";
            SpeedManager.getInstance().postQueryResult(ret, zoneId);
        }
    }

    /**
     * Handles only message 2, whose obj must be the Object[] of result and params built by
     * postQueryResult; any other obj is ignored.
     */
    private class KartinResultHandler extends Handler {
        public KartinResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (msg.obj instanceof Object[]) {
                        Object[] pair = (Object[]) msg.obj;
                        notifyQueryResult((KartinRet) pair[0], msg.arg1, (KartinParams) pair[1]);
                    }
                    break;
            }
        }
    }

    /**
     * Message 1 fetches the initial cloud config and message 2 runs a full query. Both run here,
     * in order, on the KarTin thread.
     */
    private class KartinQueryHandler extends Handler {
        public KartinQueryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    int networkType = DevicesInfo.getNetworkState();
                    // There is no break after this block. When the network check passes, control
                    // falls into the next block, which does the initial cloud fetch.
                    if (networkType <= 1) {
                        Logger.d("MSG_KARTIN_INIT networkType1 = " + networkType);
                        return;
                    }
                }

                {
                    List<String> domainIps = GSDKUtils.getDomainIpList(controlHostMna);
                    if (domainIps != null && domainIps.size() > 0) {
                        Logger.d("MSG_KARTIN_INIT cloud cip: " + domainIps.get(0));
                        // zoneId here is the SpeedManager field, since this case declares no local
                        // one. A failed request is retried once, only if the network state is
                        // still above 1.
                        int errno = requestCloud(domainIps.get(0), zoneId);
                        if (errno != 0) {
                            int networkType = DevicesInfo.getNetworkState();
                            if (networkType > 1) {
                                errno = requestCloud(domainIps.get(0), zoneId);
                                Logger.e("execute second req cloud errno:" + errno);
                            }

                        } else
                            Logger.debug("execute first req cloud success");

                        // The IPs are cached only after a successful fetch, so after a failure the
                        // first query's cache check sees an operator change and fetches again.
                        if (errno == 0)
                            cacheCloudIps(domainIps);
                    } else {
                        Logger.d("MSG_KARTIN_INIT fail to get cloud ip");
                    }
                }
                break;
                // Each step either posts a result and returns, or passes the query on: network
                // check, cloud config, CDN master, a fresh network read, loss collection, a
                // type-change check, then rule evaluation.
                case 2: {
                    String tag = String.valueOf(msg.obj);
                    int zoneId = msg.arg1;
                    int oldNetworkType = -1;
                    int networkType = DevicesInfo.getNetworkState();

                    if (checkNetworkJump(networkType, tag, zoneId))
                        return;

                    // Cleared before queryCloud, so queryCdnMaster reads only this query's refresh
                    // decision.
                    cloudUpdated = false;
                    if (queryCloud(tag, zoneId))
                        return;

                    if (queryCdnMaster(tag, zoneId))
                        return;

                    // The network state is read again after the network-bound steps, and this
                    // reading is the baseline for loss collection and the type-change check.
                    oldNetworkType = DevicesInfo.getNetworkState();
                    if (checkNetworkJump(oldNetworkType, tag, zoneId))
                        return;

                    collectLossRate(tag, oldNetworkType);

                    int newNetworkType = DevicesInfo.getNetworkState();
                    if (checkQueryTypeChange(tag, oldNetworkType, newNetworkType, zoneId))
                        return;

                    // The network state and its signal info are stored after collectLossRate has
                    // replaced kartinParams, because an earlier assignment would be lost. A
                    // TESTVALUE tag can still override both in runKartinQuery.
                    kartinParams.valueB = newNetworkType;
                    kartinParams.valueC = GSDKJniApi.getSignalInfo(kartinParams.valueB);

                    //核心查询
                    runKartinQuery(tag, zoneId);
                }
                break;
            }
        }
    }

    /**
     * Holds the queued arguments by position; startSpeed reads them in the order of its own
     * parameters, whatever the names say.
     */
    class SpeedRequest {
        String vip;
        int vport;
        int timeOut;
        String extra;
        int zoneId;
        int zoneid;
        int code;
        int delay;

        public SpeedRequest(String vip, int vport, int timeOut, String extra,
                            int zoneId, int zoneid, int code, int delay) {
            this.vip = vip;
            this.vport = vport;
            this.timeOut = timeOut;
            this.extra = extra;
            this.zoneId = zoneId;
            this.zoneid = zoneid;
            this.code = code;
            this.delay = delay;
        }
    }

    /**
     * Runs on the GSDK thread and handles requests one at a time, so an end request waits until
     * any earlier startSpeed call has returned.
     */
    private class SpeedHandler extends Handler {
        public SpeedHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof SpeedRequest) {
                        SpeedRequest request = (SpeedRequest) msg.obj;
                        startSpeed(request.vip, request.vport, request.timeOut,
                                request.extra, request.zoneId, request.zoneid,
                                request.code, request.delay);
                    }
                    break;
                case 2:
                    if (msg.obj instanceof SpeedRequest) {
                        SpeedRequest request = (SpeedRequest) msg.obj;
                        // Ending finishes the pending timer task, ends the native session for vip
                        // and vport, and then undoes QoS.
                        GSDKJniApi._finishTimerTask();
                        Speed.endSpeed(request.vip, request.vport);
                        QosHelper.doUnQos();
                    }
                    break;
            }
        }
    }
}
