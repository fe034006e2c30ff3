/*
 * Collects one playback session's timings, network state and stream identifiers, and turns them
 * into key/value events passed to StatServiceImpl.trackCustomKVEvent. Player callbacks such as
 * setSessionInfo, onVideoInfoRet, onPrepared, onPlayStart, onBuffering, onBufferingEnd, the seek,
 * pause and stop handlers and onError update timestamps and the shared val, val1, val2 and bi
 * slots. They then call reportVodProcess with a step number, which copies the current fields into
 * a boss_cmd_player_process event. For live play (play type 1), reportLivePeriod, switchLiveIndex,
 * reportLiveStart and a fixed-rate timer send boss_cmd_player_hit_tap_process events built by
 * buildLiveEvent, which zeroes the counters it reports so that each event covers one period.
 * Between sessions, resetState clears per-session fields, cancels the live timer and recreates the
 * two count maps; until it first runs, both maps are null and are created lazily where they are
 * used.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.ReportTimer;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one playback session's quality state. VOD steps are sent through reportVodProcess, and
 * live events through buildLiveEvent plus a periodic timer. Fields are plain and unsynchronized
 * apart from liveTimer and the live block and reconnect counters, and pool threads write durl,
 * dsip, cdn and vid.
 */
public class NewPlayerQualityReport {
    /**
     * Serves as both the initial delay and the period of the live reporting task scheduled in
     * startLiveTimer, so with 60000 ms the first periodic live event comes one minute after the
     * timer starts and then one follows every minute.
     */
    private static long reportIntervalMs = 60000L;
    /**
     * Counts, per URL index, how many stalls ended on that index in onBufferingEnd. An index's
     * first count selects step 56 and later counts select step 51, unless the index equals
     * lastUrlIndex. Null until resetState or the first counted stall creates it.
     */
    private HashMap<Integer, Integer> urlRetryCounts;
    private String uin;
    /**
     * Values assigned across the callbacks: 1 after markVinfoRequest, 2 after the first-load
     * branch of onPrepared, 3 while playing, 6 while stalled, 0 after a stop and -1 after onError.
     * Several methods act only in one of these states.
     */
    private int playState;
    /**
     * Set to 2 by markVinfoRequest, 3 once prepared or started, 0 by onStop and -1 by onError.
     * While it is -1, onBufferingEnd does not return playState to 3, and onSeekEnd and
     * onBufferingEnd switch to their error branches.
     */
    private int prepareState;
    /**
     * Named small integers used for report values and states; codeNone and codeFail both equal 0,
     * and codeOk and codeOne both equal 1, so either name of a pair compares the same.
     */
    private final int codeNone;
    private final int codeOk;
    private final int codeFail;
    private final int codeOne;
    private final int codeTwo;
    private final int codeThree;
    private final int codeFour;
    private final int codeFive;
    private String vid;
    /**
     * Receives the vid that resetState is about to clear. It is sent as the live "switch" field,
     * and setSessionInfo empties it again for non-ad sessions.
     */
    private String previousVid;
    private int videoType;
    private int reportType;
    /**
     * val, val1, val2, bi and bt are generic slots whose meaning depends on the step. Each
     * callback overwrites some of them just before calling reportVodProcess, which sends whatever
     * all of them hold at that moment, so a slot a callback leaves untouched carries the previous
     * step's value.
     */
    private int val;
    private int bi;
    private int bt;
    private String vurl;
    private String playNo;
    private String requestId;
    private String fPlayerVer;
    /**
     * clSpeed is sent as "clspeed" in step events and as "downspeed" in live events; onPlayStart
     * also copies it into val for step 70.
     */
    private int clSpeed;
    private int maxSpeed;
    private int vFormat;
    private int idx;
    private int autoFormat;
    /**
     * Overwritten with the local send time by reportVodProcess just before each step event is
     * built.
     */
    private String ctime;
    private int defn;
    private int dlType;
    private String errorMsg;
    private String guid;
    private int level;
    private String longitude;
    private String latitude;
    private int mcc;
    private String mdVersion;
    private int mnc;
    private int network;
    private String pfVersion;
    private String platform;
    private int predefn;
    private int preformat;
    private String ptag;
    private int ptime;
    private String pversion;
    private int rnum;
    private int sstrength;
    private int tpay;
    private int val1;
    private int val2;
    private String pendingStat;
    private String openId;
    private AdChecker adChecker;
    /**
     * playStartMs is set in onPlayStart, and playEndMs in onStop, onStopPlay and onError; together
     * they give getPlaySeconds. pauseTotalMs adds up the pause intervals that onPause opens and
     * onResume or onStop closes.
     */
    private long playStartMs;
    private long playEndMs;
    private long pauseTotalMs;
    private long pauseStartMs;
    private boolean paused;
    /**
     * Set by markVinfoRequest; firstLoadingMs in onPrepared and loadingTimeMs in
     * computeLoadingTime are both measured from this timestamp.
     */
    private long vinfoRetMs;
    /**
     * Any non-zero value makes onPrepared return at once, so it doubles as a "first load already
     * reported" marker. Besides onPrepared itself, onAdPlayed can set it to 100000000 when the
     * measured ad time is out of range.
     */
    private long firstLoadingMs;
    private long loadStartMs;
    private int useP2P;
    private String livePid;
    private String viewId;
    private long lastVinfoMs;
    private TVK_PlayerVideoInfo playerVideoInfo;
    private TVK_UserInfo userInfo;
    private long bufferEndMs;
    private boolean buffering;
    private long urlLoadStartMs;
    private long preAdTotalMs;
    private TVK_NetVideoInfo netVideoInfo;
    private LiveProgInfo liveProgInfo;
    private String dsip;
    private boolean livePeriodReported;
    public long baseTimeMs;
    private boolean seekPending;
    /**
     * Both start at -1. While curUrlIndex is negative, onBuffering does not count same-URL stalls
     * and onBufferingEnd skips the per-URL accounting.
     */
    private int lastUrlIndex;
    private int curUrlIndex;
    /**
     * Defaults to 7. Modes 5 and 6 make reportVodProcess drop steps 50, 51, 52 and 56 without
     * counting them.
     */
    private int reportMode;
    /**
     * Number of times each step has passed the filter in reportVodProcess; steps 31, 51 and 61 are
     * capped by it.
     */
    private HashMap<Integer, Integer> stepCounts;
    /**
     * Advanced by incrementSeq on each onPrepared past its guard and on each completed seek; its
     * decimal text is the "rid" field of step events.
     */
    private long reportSeqNum;
    private boolean playingAd;
    /**
     * Numbers live events through the "seq" key. It is atomic because buildLiveEvent runs both on
     * caller and pool threads and on the scheduled timer thread. resetState restarts it at 0.
     */
    private AtomicInteger seqCounter;
    /**
     * liveMode, lineIndexFlag, cacheFlag and p2pFlag only feed the live_type bit field computed at
     * the end of buildLiveEvent.
     */
    private int liveMode;
    private int lineIndexFlag;
    private int cacheFlag;
    private int p2pFlag;
    private int rawSpeedType;
    /**
     * Derived from rawSpeedType in setRawSpeedType and starts at 2. resetState does not reset it,
     * so the last level seen carries into the next session.
     */
    private int speedLevel;
    /**
     * Filled by computeLoadingTime and sent once as "loadingtime" by the next buildLiveEvent,
     * which zeroes it.
     */
    private long loadingTimeMs;
    private long firstPlayMs;
    private boolean adStarted;
    /**
     * seekingFlag is open between onSeekStart and onSeekEnd; stalls that end while it is set are
     * neither counted nor reported. lastUrlIndexOnSeek holds curUrlIndex as of the last completed
     * seek.
     */
    private boolean seekingFlag;
    private long seekStartMs;
    private int lastUrlIndexOnSeek;
    private int sameUrlCount;
    private boolean retrying;
    private int adDurationMs;
    private long firstFrameStartMs;
    /**
     * Set by onAdPlayed; onPlayStart measures firstPlayMs up to it and bufferTimeMs from
     * loadStartMs to it.
     */
    private long adEndMs;
    private long bufferTimeMs;
    private long loadingStartMs;
    private int firstBufferMs;
    /**
     * True when no stall is open, and true initially so the first onBuffering opens one.
     * onBuffering clears it and onBufferingEnd sets it again, pairing each stall start with one
     * end.
     */
    private boolean bufferStarted;
    private long bufferStartMs;
    /**
     * Stall count and total stall time since the last live event. onBufferingEnd adds to them
     * under the instance lock, and buildLiveEvent reads and zeroes them under the same lock,
     * because the timer thread builds events concurrently.
     */
    private long blockCount;
    private long blockTimeMs;
    private int lastIndexA;
    private int lastIndexB;
    /**
     * While true, getFirstLoadFlag returns 0; onPrepared clears it when more than 30 s have passed
     * since startRefMs.
     */
    private boolean fastPlay;
    /**
     * Reference time for the "time since start" values computed in onPrepared, onSeekEnd and
     * onBufferingEnd; resetState sets it back to 0.
     */
    private long startRefMs;
    /**
     * Null means no live task is scheduled. startLiveTimer checks this under the instance lock so
     * that it never schedules a second task, and stopLiveTimer and resetState cancel the task and
     * null it.
     */
    private Future<?> liveTimer;
    /**
     * Measures the current live reporting period. Its elapsed time is copied to prdLengthMs before
     * each live event and it is reset after each one; it is paused while the app is in background.
     */
    private ReportTimer periodicTimer;
    private long prdLengthMs;
    /**
     * Live sampling decision: 0 undecided, 1 allowed, 2 sampled out. reportLivePeriod or
     * reportLiveStart, whichever runs first, decides it, and it stays fixed until resetState sets
     * it back to 0.
     */
    private int liveReportAllow;
    /**
     * Holds a start timestamp after markGetUrl and a duration after endGetUrl; buildLiveEvent
     * sends it as "geturltime" and zeroes it.
     */
    private long getUrlMs;
    /**
     * Index of the live line last switched to; -1 stands for the main play URL. Compared in
     * switchLiveIndex to tell a reconnect from a switch.
     */
    private int lastLiveIndex;
    private int recnnCount;
    /**
     * Keeps the first "what" value from onError since the last live event, unless setErrorCode
     * stored one; buildLiveEvent sends it and zeroes it under the lock.
     */
    private int errorCode;
    /**
     * durl, dsip, cdn and sdtFrom describe the current live stream URL. Pool-thread tasks in
     * setLiveProgInfo and switchLiveIndex write them, and buildLiveEvent reads them.
     */
    private String durl;
    /**
     * Copied from the live program info in setLiveProgInfo and sent unchanged in every live event.
     */
    private long playTime;
    private int isPay;
    private int isUserPay;
    private int cnnTime;
    /**
     * Set once cnnTime has been taken, so only the first setCnnTime value of a session counts;
     * resetState clears it.
     */
    private boolean cnnTimeSet;
    private String cdn;
    private String sdtFrom;
    private int retryType;
    private int getStreamDataMs;
    private int getSyncFrameMs;
    private boolean isAdMode;
    /**
     * 1 while the app is in background. The periodic task and switchLiveIndex still build their
     * live events then, but skip sending them.
     */
    private int backgroundFlag;

    {
        // Runs before the constructor body. Defaults that differ from zero or empty are the -1
        // indexes, reportMode 7, liveMode 1, speedLevel 2 and bufferStarted true; resetState
        // restores most per-session fields to these same values.
        this.playState = 0;
        this.prepareState = 0;
        this.codeNone = 0;
        this.codeOk = 1;
        this.codeFail = 0;
        this.codeOne = 1;
        this.codeTwo = 2;
        this.codeThree = 3;
        this.codeFour = 4;
        this.codeFive = 5;
        this.vid = "";
        this.previousVid = "";
        this.videoType = 0;
        this.reportType = 0;
        this.val = 0;
        this.bi = 0;
        this.bt = 0;
        this.vurl = "";
        this.playNo = "";
        this.requestId = "";
        this.fPlayerVer = "";
        this.clSpeed = 0;
        this.maxSpeed = 0;
        this.vFormat = 0;
        this.idx = 0;
        this.autoFormat = 0;
        this.ctime = "";
        this.defn = 0;
        this.dlType = 0;
        this.errorMsg = "";
        this.guid = "";
        this.level = 0;
        this.longitude = "";
        this.latitude = "";
        this.mcc = 0;
        this.mdVersion = "";
        this.mnc = 0;
        this.network = 0;
        this.pfVersion = "";
        this.platform = "";
        this.predefn = 0;
        this.preformat = 0;
        this.ptag = "";
        this.ptime = 0;
        this.pversion = "";
        this.rnum = 0;
        this.sstrength = 0;
        this.tpay = 0;
        this.val1 = 0;
        this.val2 = 0;
        this.pendingStat = "";
        this.openId = "";
        this.adChecker = null;
        this.playStartMs = 0L;
        this.playEndMs = 0L;
        this.pauseTotalMs = 0L;
        this.pauseStartMs = 0L;
        this.paused = false;
        this.vinfoRetMs = 0L;
        this.firstLoadingMs = 0L;
        this.loadStartMs = 0L;
        this.useP2P = 0;
        this.livePid = "";
        this.viewId = "";
        this.lastVinfoMs = 0L;
        this.playerVideoInfo = null;
        this.userInfo = null;
        this.bufferEndMs = 0L;
        this.buffering = false;
        this.urlLoadStartMs = 0L;
        this.preAdTotalMs = 0L;
        this.netVideoInfo = null;
        this.liveProgInfo = null;
        this.dsip = "";
        this.livePeriodReported = false;
        this.baseTimeMs = 0L;
        this.seekPending = false;
        this.lastUrlIndex = -1;
        this.curUrlIndex = -1;
        this.reportMode = 7;
        this.stepCounts = null;
        this.reportSeqNum = 0L;
        this.playingAd = false;
        this.seqCounter = new AtomicInteger(0);
        this.liveMode = 1;
        this.lineIndexFlag = 0;
        this.cacheFlag = 0;
        this.p2pFlag = 0;
        this.rawSpeedType = 0;
        this.speedLevel = 2;
        this.loadingTimeMs = 0L;
        this.firstPlayMs = 0L;
        this.adStarted = false;
        this.seekingFlag = false;
        this.seekStartMs = 0L;
        this.lastUrlIndexOnSeek = 0;
        this.sameUrlCount = 0;
        this.retrying = false;
        this.adDurationMs = 0;
        this.firstFrameStartMs = 0L;
        this.adEndMs = 0L;
        this.bufferTimeMs = 0L;
        this.loadingStartMs = 0L;
        this.firstBufferMs = 0;
        this.bufferStarted = true;
        this.bufferStartMs = 0L;
        this.blockCount = 0L;
        this.blockTimeMs = 0L;
        this.lastIndexA = -1;
        this.lastIndexB = -1;
        this.fastPlay = false;
        this.startRefMs = 0L;
        this.liveTimer = null;
        this.periodicTimer = null;
        this.prdLengthMs = 0L;
        this.liveReportAllow = 0;
        this.getUrlMs = 0L;
        this.lastLiveIndex = -1;
        this.recnnCount = 0;
        this.errorCode = 0;
        this.durl = "";
        this.playTime = 0L;
        this.isPay = 0;
        this.isUserPay = 0;
        this.cnnTime = 0;
        this.cnnTimeSet = false;
        this.cdn = "";
        this.sdtFrom = "";
        this.retryType = 0;
        this.getStreamDataMs = 0;
        this.getSyncFrameMs = 0;
        this.isAdMode = false;
        this.backgroundFlag = 0;
    }

    /**
     * Fills the device and platform fields that stay fixed across sessions, which is why
     * resetState leaves them alone. The ad SDK version is read by reflection from a static
     * SDK_VERSION field. If that class or field cannot be loaded, the exception is logged and
     * mdVersion keeps its empty default. The count maps stay null here.
     */
    public NewPlayerQualityReport(final Context context) {
        setPlatform(DecoderSelector.getPlayerUid());
        setMcc(DeviceInfo.getMcc(TencentVideo.getApplicationContext()));
        setMnc(DeviceInfo.getMnc(TencentVideo.getApplicationContext()));
        try {
            final Class<?> forName = Class.forName("com.tencent.ads.utility.AdSetting");
            setMdVersion(forName.getField("SDK_VERSION").get(null).toString());
        }
        catch (Exception ex) {
            Logger.log("NewPlayerQualityReport.java", 0, 20, "NewPlayerQualityReport", "ad version" + ex.toString());
        }
        setPfVersion(Build.VERSION.RELEASE);
        this.periodicTimer = new ReportTimer();
    }

    /**
     * This setter and the three after it feed single bits of live_type in buildLiveEvent;
     * resetState sets all four back to their defaults.
     */
    public void setP2pFlag(final int p2pFlag) {
        this.p2pFlag = p2pFlag;
    }

    public void setLiveMode(final int liveMode) {
        this.liveMode = liveMode;
    }

    public void setLineIndexFlag(final int lineIndexFlag) {
        this.lineIndexFlag = lineIndexFlag;
    }

    public void setCacheFlag(final int cacheFlag) {
        this.cacheFlag = cacheFlag;
    }

    /**
     * Prepares the instance for the next playback by clearing per-session fields. Platform, mcc,
     * mnc, the version fields, playNo, maxSpeed, speedLevel, adDurationMs, the block counters,
     * recnnCount, cnnTime and backgroundFlag are not touched here. The block counters, recnnCount
     * and cnnTime are zeroed instead whenever buildLiveEvent runs.
     */
    public void resetState() {
        this.setUin("");
        // Must come before setVid("") or the vid being replaced would be lost before it can be
        // sent as "switch".
        this.previousVid = this.vid;
        this.setVid("");
        this.livePid = "";
        this.setViewId("");
        this.setVideoType(0);
        this.reportType = 0;
        this.setVal(0);
        this.setBi(0);
        this.setBt(0);
        this.setVurl("");
        this.requestId = "";
        this.fPlayerVer = "";
        this.setClSpeed(0);
        this.setVFormat(0);
        this.idx = 0;
        this.setAutoFormat(0);
        this.setCtime("");
        this.setDefn(0);
        this.setDlType(0);
        this.setErrorMsg("");
        this.level = 0;
        this.longitude = "";
        this.latitude = "";
        this.setNetwork(0);
        this.setPredefn(0);
        this.setPreformat(0);
        this.ptag = "";
        this.setPtime(0);
        this.setPversion("");
        this.rnum = 0;
        this.setSstrength(0);
        this.setTpay(0);
        this.setVal1(0);
        this.setVal2(0);
        this.liveProgInfo = null;
        this.dsip = "";
        this.playStartMs = 0L;
        this.playEndMs = 0L;
        this.pauseTotalMs = 0L;
        this.pauseStartMs = 0L;
        this.paused = false;
        this.sameUrlCount = 0;
        this.lastUrlIndexOnSeek = 0;
        this.reportSeqNum = 0L;
        this.requestId = "";
        this.seekPending = false;
        this.openId = "";
        try {
            // The old maps are cleared and dropped, and new empty ones are assigned at the end of
            // the method, so per-step caps and per-URL counts start over each session.
            if (this.urlRetryCounts != null) {
                this.urlRetryCounts.clear();
                this.urlRetryCounts = null;
            }
            if (this.stepCounts != null) {
                this.stepCounts.clear();
                this.stepCounts = null;
            }
        }
        catch (Exception ex) {}
        this.bufferTimeMs = 0L;
        this.firstPlayMs = 0L;
        this.adStarted = false;
        this.bufferEndMs = 0L;
        this.buffering = false;
        this.preAdTotalMs = 0L;
        this.firstLoadingMs = 0L;
        this.playState = 0;
        this.prepareState = 0;
        this.adChecker = null;
        this.startRefMs = 0L;
        this.lastIndexA = -1;
        this.lastIndexB = -1;
        this.curUrlIndex = -1;
        this.lastLiveIndex = -1;
        this.errorCode = 0;
        this.liveReportAllow = 0;
        this.cnnTimeSet = false;
        this.retryType = 0;
        this.useP2P = 0;
        // liveTimer is cancelled and cleared under the lock that startLiveTimer and stopLiveTimer use.
        synchronized (this) {
            if (this.liveTimer != null) {
                this.liveTimer.cancel(true);
            }
            this.liveTimer = null;
        }
        this.getStreamDataMs = 0;
        this.getSyncFrameMs = 0;
        this.livePeriodReported = false;
        // Live event numbering restarts at 0 for the new session.
        this.seqCounter.set(0);
        this.liveMode = 1;
        this.lineIndexFlag = 0;
        this.cacheFlag = 0;
        this.p2pFlag = 0;
        this.urlRetryCounts = new HashMap<Integer, Integer>();
        this.stepCounts = new HashMap<Integer, Integer>();
    }

    /**
     * Sends one step event built from the current field values on the caller's thread. It does
     * nothing unless the new-report switch is on and either no video info is set yet or the play
     * type is 2 or 3. The step then passes the mode filter and the repeat cap before ctime,
     * pversion, signal strength and network type are refreshed. Every field is put under its
     * report key, addReportInfo appends retry_type and extra pairs, and the event goes to
     * StatServiceImpl.
     */
    public void reportVodProcess(final int step) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (MediaPlayerConfig.PlayerConfig.is_allow_new_report && (this.playerVideoInfo == null || 2 == this.playerVideoInfo.getPlayType() || 3 == this.playerVideoInfo.getPlayType())) {
            boolean canReport = true;
            // In modes 5 and 6, steps 50, 51, 52 and 56 are dropped before counting, so they never
            // raise stepCounts.
            if ((5 == this.getReportMode() || 6 == this.getReportMode()) && (step == 50 || step == 51 || step == 52 || step == 56)) {
                canReport = false;
            }
            else {
                if (this.stepCounts == null) {
                    this.stepCounts = new HashMap<Integer, Integer>();
                }
                Integer value;
                // A missing entry counts as 0.
                if ((value = this.stepCounts.get(step)) == null) {
                    value = 0;
                }
                // repeated buffering steps are reported at most a limited number of times
                if ((31 == step || 51 == step || 61 == step) && value > 10) {
                    canReport = false;
                }
                else {
                    ++value;
                    this.stepCounts.put(step, value);
                }
            }
            if (!canReport) {
                Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "[vodPlayerProcessReport] canReport return");
            }
            else {
                // ctime is the local wall-clock time of this send, with second precision.
                this.setCtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // The proxy version is refreshed only when the proxy is in use and a play manager
                // exists; if that call throws, it is logged and the previous pversion is sent.
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    try {
                        this.setPversion(FactoryManager.getPlayManager().getCurrentVersion());
                    }
                    catch (Throwable t) {
                        Logger.log("NewPlayerQualityReport.java", 0, 10, "NewPlayerQualityReport", t.toString());
                    }
                }
                this.setSstrength(DeviceInfo.getSignalStrength(TencentVideo.getApplicationContext()));
                // Recomputes the network code so each event reflects the connection at send time
                // rather than at session start.
                this.updateNetInfo();
                final ReportParams commonParams = ReportCommonParams.create();
                final ReportParams reportParams = new ReportParams(commonParams.toProperties());
                reportParams.put("BossId", 2626);
                reportParams.put("CheckSum", 681551751);
                reportParams.put("uin", this.getUin());
                reportParams.put("autoformat", this.getAutoFormat());
                reportParams.put("bi", this.getBi());
                reportParams.put("bt", this.getBt());
                reportParams.put("clspeed", this.getClSpeed());
                reportParams.put("ctime", this.getCtime());
                reportParams.put("defn", this.getDefn());
                reportParams.put("dltype", this.getDlType());
                reportParams.put("emsg", this.getErrorMsg());
                reportParams.put("vformat", this.getVFormat());
                reportParams.put("guid", this.getGuid());
                reportParams.put("idx", this.getIdx());
                reportParams.put("level", this.getLevel());
                reportParams.put("longitude", this.getLongitude());
                reportParams.put("latitude", this.getLatitude());
                reportParams.put("mcc", this.getMcc());
                reportParams.put("mdversion", this.getMdVersion());
                reportParams.put("mnc", this.getMnc());
                reportParams.put("network", this.getNetwork());
                reportParams.put("pfversion", this.getPfVersion());
                reportParams.put("pid", this.getPlayNo());
                reportParams.put("platform", this.getPlatform());
                reportParams.put("predefn", this.getPredefn());
                reportParams.put("preformat", this.getPreformat());
                reportParams.put("ptag", this.getPtag());
                reportParams.put("ptime", this.getPtime());
                reportParams.put("pversion", this.getPversion());
                // rid is the requestId text that incrementSeq last produced, or empty before the
                // first increment.
                reportParams.put("rid", this.getRid());
                reportParams.put("rnum", this.getRnum());
                reportParams.put("sstrength", this.getSstrength());
                reportParams.put("step", step);
                reportParams.put("tpay", this.getTpay());
                reportParams.put("type", this.getReportType());
                reportParams.put("val", this.getVal());
                reportParams.put("val1", this.getVal1());
                reportParams.put("val2", this.getVal2());
                reportParams.put("version", this.getFPlayerVer());
                reportParams.put("vid", this.getVid());
                reportParams.put("vt", this.getVideoType());
                reportParams.put("vurl", this.getVurl());
                reportParams.put("openid", this.openId);
                // Adds retry_type and any extra key/value pairs after the step fields.
                this.addReportInfo(reportParams);
                Logger.log("NewPlayerQualityReport.java", 0, 30, "NewPlayerQualityReport", "\u64ad\u653e\u6d41\u6c34\u4e0a\u62a5: step = " + step + "; vodPlayerProcessReport parmas: " + reportParams);
                final Properties properties = reportParams.toProperties();
                try {
                    // Any Exception from sending is dropped silently; the time spent building and
                    // sending is logged just below.
                    StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_process", properties, StatInitializer.getReportedInfo());
                }
                catch (Exception ex) {}
                Logger.log("NewPlayerQualityReport.java", 0, 30, "NewPlayerQualityReport", "report cost = " + (System.currentTimeMillis() - currentTimeMillis));
            }
        }
    }

    public void setUin(final String uin) {
        this.uin = uin;
    }

    public String getUin() {
        return this.uin;
    }

    public void setVid(final String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return this.vid;
    }

    public void setAutoFormat(final int autoFormat) {
        this.autoFormat = autoFormat;
    }

    public int getAutoFormat() {
        return this.autoFormat;
    }

    public void setBi(final int bi) {
        this.bi = bi;
    }

    public int getBi() {
        return this.bi;
    }

    public void setBt(final int bt) {
        this.bt = bt;
    }

    public int getBt() {
        return this.bt;
    }

    public void setClSpeed(final int clSpeed) {
        this.clSpeed = clSpeed;
    }

    public int getClSpeed() {
        return this.clSpeed;
    }

    /**
     * Keeps the largest value seen: calls with 300, 120 and 450 leave 450. resetState does not
     * clear it, so the peak carries across sessions on the same instance.
     */
    public void setMaxSpeed(final int maxSpeed) {
        if (maxSpeed > this.maxSpeed) {
            this.maxSpeed = maxSpeed;
        }
    }

    public int getMaxSpeed() {
        return this.maxSpeed;
    }

    public void setCtime(final String ctime) {
        this.ctime = ctime;
    }

    public String getCtime() {
        return this.ctime;
    }

    public void setDefn(final int defn) {
        this.defn = defn;
    }

    public int getDefn() {
        return this.defn;
    }

    public void setDlType(final int dlType) {
        this.dlType = dlType;
    }

    public int getDlType() {
        return this.dlType;
    }

    public void setErrorMsg(final String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public void setVFormat(final int vFormat) {
        this.vFormat = vFormat;
    }

    public int getVFormat() {
        return this.vFormat;
    }

    public String getGuid() {
        // Re-reads the guid on every call, so the field only caches the last value returned.
        this.guid = TencentVideo.getStaGuid();
        return this.guid;
    }

    public int getIdx() {
        return this.idx;
    }

    public int getLevel() {
        return this.level;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setMcc(final int mcc) {
        this.mcc = mcc;
    }

    public int getMcc() {
        return this.mcc;
    }

    public void setMdVersion(final String mdVersion) {
        this.mdVersion = mdVersion;
    }

    public String getMdVersion() {
        return this.mdVersion;
    }

    public void setMnc(final int mnc) {
        this.mnc = mnc;
    }

    public int getMnc() {
        return this.mnc;
    }

    public void setNetwork(final int network) {
        this.network = network;
    }

    public int getNetwork() {
        return this.network;
    }

    public void setPfVersion(final String pfVersion) {
        this.pfVersion = pfVersion;
    }

    public String getPfVersion() {
        return this.pfVersion;
    }

    public void setPlayNo(final String playNo) {
        this.playNo = playNo;
    }

    public String getPlayNo() {
        return this.playNo;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return this.platform;
    }

    public void setPredefn(final int predefn) {
        this.predefn = predefn;
    }

    public int getPredefn() {
        return this.predefn;
    }

    public void setPreformat(final int preformat) {
        this.preformat = preformat;
    }

    public int getPreformat() {
        return this.preformat;
    }

    public String getPtag() {
        return this.ptag;
    }

    public void setPtime(final int ptime) {
        this.ptime = ptime;
    }

    public int getPtime() {
        return this.ptime;
    }

    public void setPversion(final String pversion) {
        this.pversion = pversion;
    }

    public String getPversion() {
        return this.pversion;
    }

    public String getRid() {
        return this.requestId;
    }

    public int getRnum() {
        return this.rnum;
    }

    public void setSstrength(final int sstrength) {
        this.sstrength = sstrength;
    }

    public int getSstrength() {
        return this.sstrength;
    }

    public void setTpay(final int tpay) {
        this.tpay = tpay;
    }

    public int getTpay() {
        return this.tpay;
    }

    public int getReportType() {
        return this.reportType;
    }

    public void setVal(final int val) {
        this.val = val;
    }

    public int getVal() {
        return this.val;
    }

    public void setVal1(final int val1) {
        this.val1 = val1;
    }

    public int getVal1() {
        return this.val1;
    }

    public void setVal2(final int val2) {
        this.val2 = val2;
    }

    public int getVal2() {
        return this.val2;
    }

    public String getFPlayerVer() {
        // Re-reads the version name on every call; the field just caches the last value.
        this.fPlayerVer = DecoderSelector.getVersionName();
        return this.fPlayerVer;
    }

    public void setVideoType(final int videoType) {
        this.videoType = videoType;
    }

    public int getVideoType() {
        return this.videoType;
    }

    public void setVurl(final String vurl) {
        this.vurl = vurl;
    }

    public String getVurl() {
        return this.vurl;
    }

    public void setPendingStat(final String pendingStat) {
        this.pendingStat = pendingStat;
    }

    public void setRetryType(final int retryType) {
        this.retryType = retryType;
    }

    public void setUseP2P(final int useP2P) {
        this.useP2P = useP2P;
    }

    public void setLivePid(final String livePid) {
        this.livePid = livePid;
    }

    public void setViewId(final String viewId) {
        this.viewId = viewId;
    }

    public void setReportMode(final int reportMode) {
        this.reportMode = reportMode;
    }

    public int getReportMode() {
        return this.reportMode;
    }

    /**
     * Whole seconds between playStartMs and playEndMs, or 0 if play never started. With start 1000
     * and end 64500, the difference 63500 divided by 1000 gives 63.
     */
    public int getPlaySeconds() {
        int seconds;
        if (this.playStartMs <= 0L) {
            seconds = 0;
        }
        else {
            seconds = (int)(this.playEndMs - this.playStartMs) / 1000;
        }
        return seconds;
    }

    /**
     * Subtracts whole seconds of pause from getPlaySeconds: 63 s with pauseTotalMs 12800 gives 63
     * - 12 = 51. It returns 0 whenever getPlaySeconds is not positive.
     */
    public int getActivePlaySeconds() {
        int seconds;
        if (this.getPlaySeconds() <= 0) {
            seconds = 0;
        }
        else {
            seconds = (int)(this.getPlaySeconds() - this.pauseTotalMs / 1000L);
        }
        return seconds;
    }

    public int getFirstPlayMs() {
        return (int)this.firstPlayMs;
    }

    public int getBufferTime() {
        return (int)this.bufferTimeMs;
    }

    public int getSpeedLevel() {
        return this.speedLevel;
    }

    public void setNetVideoInfo(final TVK_NetVideoInfo netVideoInfo) {
        this.netVideoInfo = netVideoInfo;
    }

    /**
     * Copies the pay flags, play time and play URL at once, then derives the stream details on a
     * pool thread. There it resolves the URL's host into dsip, reads the cdn and sdtfrom query
     * values, and takes vid from the digits before ".m3u8?". lastLiveIndex is reset to -1, so a
     * following switchLiveIndex(-1) counts as a reconnect and any other index counts as a switch.
     */
    public void setLiveProgInfo(final LiveProgInfo liveProgInfo) {
        this.lastLiveIndex = -1;
        if (liveProgInfo != null) {
            this.liveProgInfo = liveProgInfo;
            this.isPay = this.liveProgInfo.getNeedPay();
            this.isUserPay = this.liveProgInfo.getIsPay();
            this.playTime = this.liveProgInfo.getPlayTime();
            this.durl = this.liveProgInfo.getPlayUrl();
            try {
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // durl is read when the task runs, not when it is queued, so a later
                        // assignment made before the task starts is what gets resolved.
                        if (!TextUtils.isEmpty(NewPlayerQualityReport.this.durl)) {
                            NewPlayerQualityReport.this.dsip = HttpUtils.resolveHost(NewPlayerQualityReport.this.durl);
                            NewPlayerQualityReport.this.cdn = HttpUtils.getQueryParam(NewPlayerQualityReport.this.durl, "cdn");
                            NewPlayerQualityReport.this.sdtFrom = HttpUtils.getQueryParam(NewPlayerQualityReport.this.durl, "sdtfrom");
                            try {
                                // A path ending in "/12345.m3u8?" yields vid "12345"; if nothing
                                // matches, vid keeps its current value.
                                final Matcher matcher = Pattern.compile("/([0-9]+).m3u8\\?").matcher(NewPlayerQualityReport.this.durl);
                                if (matcher.find()) {
                                    NewPlayerQualityReport.this.setVid(matcher.group(1));
                                }
                            }
                            catch (Exception ex) {
                                Logger.log("", 0, 20, "NewPlayerQualityReport", "setLiveProgInfo" + ex.toString());
                            }
                        }
                    }
                });
            }
            catch (Throwable t) {
                Logger.logError("NewPlayerQualityReport", t);
            }
        }
    }

    /**
     * Loads the user and video of a new session and, for non-ad sessions with video info, sends
     * step 3. In ad mode no step is sent and the definition in force before this call is kept as
     * predefn. An empty definition string leaves defn as it was and marks autoFormat 1.
     */
    public void setSessionInfo(final TVK_UserInfo userInfo, final TVK_PlayerVideoInfo playerVideoInfo, final String definition, final long ptime, final long startRefMs, final boolean isAdMode) {
        this.isAdMode = isAdMode;
        this.userInfo = userInfo;
        this.playerVideoInfo = playerVideoInfo;
        String queryParam = null;
        if (this.userInfo != null) {
            Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "userInfo.getLoginCookie:" + (userInfo.getLoginCookie() == null ? "null" : "***"));
            Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "userInfo.getUin:" + userInfo.getUin());
            // The uin is taken from the cookie's "uin" value, then from its "luin" value, and then
            // from the user info's own uin, stopping at the first non-empty one.
            queryParam = ParamConverter.getValueFromCookie(this.userInfo.getLoginCookie(), "uin");
            Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "Utils.getValFromCookie" + queryParam);
            if (TextUtils.isEmpty(queryParam)) {
                queryParam = ParamConverter.getValueFromCookie(userInfo.getLoginCookie(), "luin");
                if (TextUtils.isEmpty(queryParam)) {
                    queryParam = userInfo.getUin();
                }
            }
            if (!TextUtils.isEmpty(queryParam)) {
                try {
                    // Strips a leading "o" and any zeros after it: "o0012345" becomes "12345",
                    // while "12345" stays as it is.
                    queryParam = queryParam.replaceFirst("^o0*", "");
                }
                catch (Exception ex) {
                    Logger.log("NewPlayerQualityReport.java", 0, 20, "NewPlayerQualityReport", ex.toString());
                }
            }
            this.setUin(queryParam);
            this.openId = userInfo.getWx_openID();
        }
        if (playerVideoInfo != null) {
            this.setVid(playerVideoInfo.getVid());
            if (playerVideoInfo.getExtraRequestParamsMap() != null) {
                final Map<String, String> extraRequestParamsMap = playerVideoInfo.getExtraRequestParamsMap();
                if (extraRequestParamsMap.containsKey("livepid")) {
                    this.setLivePid(extraRequestParamsMap.get("livepid"));
                }
                if (extraRequestParamsMap.containsKey("viewid")) {
                    this.setViewId(extraRequestParamsMap.get("viewid"));
                }
            }
            // Runs before the new definition below overwrites defn, so predefn holds the
            // definition the session had up to this call.
            if (this.isAdMode) {
                this.setPredefn(this.getDefn());
            }
        }
        if (!TextUtils.isEmpty(definition)) {
            int defn;
            // msd maps to 1, sd to 2, hd or mp4 to 3, shd to 4 and fhd to 5, with case ignored;
            // any other non-empty text maps to 0. An explicit definition sets autoFormat to 0.
            if (definition.equalsIgnoreCase("msd")) {
                defn = 1;
            }
            else if (definition.equalsIgnoreCase("sd")) {
                defn = 2;
            }
            else if (definition.equalsIgnoreCase("hd") || definition.equalsIgnoreCase("mp4")) {
                defn = 3;
            }
            else if (definition.equalsIgnoreCase("shd")) {
                defn = 4;
            }
            else if (definition.equalsIgnoreCase("fhd")) {
                defn = 5;
            }
            else {
                defn = 0;
            }
            this.setDefn(defn);
            this.setAutoFormat(0);
        }
        else {
            this.setAutoFormat(1);
        }
        this.setPtime((int)ptime);
        // val is zeroed so step 3 does not carry a value left by the previous step, and the live
        // period timer starts over with the session.
        if (playerVideoInfo != null && !this.isAdMode) {
            this.setVal(0);
            this.reportVodProcess(3);
            this.periodicTimer.reset();
        }
        // Non-ad sessions drop the vid that resetState saved, so only ad-mode calls keep it for
        // the live "switch" field.
        if (!this.isAdMode) {
            this.previousVid = "";
        }
    }

    public void setPlayingAd(final boolean playingAd) {
        Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "isPlayAd");
        this.playingAd = playingAd;
    }

    public boolean isPlayingAd() {
        return this.playingAd;
    }

    public void setBuffering(final boolean buffering) {
        this.buffering = buffering;
        // Only the end of buffering is timestamped; setting true leaves bufferEndMs unchanged.
        if (!buffering) {
            this.bufferEndMs = System.currentTimeMillis();
        }
    }

    public void setRawSpeedType(final int rawSpeedType) {
        // Raw type 6 maps to level 2, 5 to level 3, and 7 or 8 to level 4. Any other raw value is
        // stored but leaves speedLevel unchanged.
        if (6 == (this.rawSpeedType = rawSpeedType)) {
            this.speedLevel = 2;
        }
        else if (5 == this.rawSpeedType) {
            this.speedLevel = 3;
        }
        else if (7 == this.rawSpeedType || 8 == this.rawSpeedType) {
            this.speedLevel = 4;
        }
    }

    public void markLoadStart() {
        // Only non-ad sessions with video info mark this time; onPlayStart measures ad buffer time
        // from it.
        if (this.playerVideoInfo != null && !this.isAdMode) {
            this.loadStartMs = System.currentTimeMillis();
        }
    }

    /**
     * Sends step 4 describing the video-info result; it returns early in ad mode once video info
     * is set. val1 is 0 for a non-zero result, 2 for success without info and 1 for success with
     * info, which also sets the video type. val is 3 for play types 3 and 4 and 1 otherwise. bi is
     * 2 when ads are enabled for a non-ad session with video info, and 1 otherwise.
     */
    public void onVideoInfoRet(final int result, final VideoInfo videoInfo) {
        if (this.playerVideoInfo != null && this.isAdMode) {
            return;
        }
        this.lastVinfoMs = System.currentTimeMillis();
        if (result != 0) {
            this.setVal1(0);
        }
        else if (videoInfo == null) {
            this.setVal1(2);
        }
        else {
            this.setVal1(1);
            this.setVideoType(ParamConverter.toInt(String.valueOf(videoInfo.getVideoType()), 0));
        }
        if (this.playerVideoInfo != null && (3 == this.playerVideoInfo.getPlayType() || 4 == this.playerVideoInfo.getPlayType())) {
            this.setVal(3);
        }
        else {
            this.setVal(1);
        }
        this.setVal2(1);
        if (MediaPlayerConfig.PlayerConfig.is_ad_on && !this.isAdMode && this.playerVideoInfo != null) {
            this.setBi(this.codeTwo);
        }
        else {
            this.setBi(this.codeOne);
        }
        this.reportVodProcess(4);
    }

    /**
     * Starts the first-load clock and sets the 1/2 state pair that onPrepared and
     * computeLoadingTime require before they measure from vinfoRetMs.
     */
    public void markVinfoRequest() {
        this.vinfoRetMs = System.currentTimeMillis();
        Logger.log("", 0, 40, "NewPlayerQualityReport", "[playWithGetVinfoRet]");
        this.playState = 1;
        this.prepareState = 2;
    }

    /**
     * Measures only in the 1/2 state pair, before onPrepared moves it on: with vinfoRetMs 10000
     * and now 12500, loadingTimeMs becomes 2500.
     */
    public void computeLoadingTime() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (1 == this.playState && 2 == this.prepareState) {
            this.loadingTimeMs = currentTimeMillis - this.vinfoRetMs;
        }
    }

    /**
     * Reports the first load once per session, since a non-zero firstLoadingMs returns at once.
     * The request id advances on every call past that guard, even one that matches neither branch.
     * In the 1/2 state pair it sends step 6 (not for play types 3 and 4), then steps 30 and 36,
     * and moves to the 2/3 pair. With playState 2 and prepareState -1 it sends steps 30 and 34
     * with the error's "what" value instead.
     */
    public void onPrepared(final int model, final int what, final int dwErrorCode, final int extra, final String detailInfo) {
        Logger.log("", 0, 40, "NewPlayerQualityReport", "[onPrepared] mCurrentPlayState = " + this.playState);
        if (this.firstLoadingMs != 0L) {
            return;
        }
        this.incrementSeq();
        final long currentTimeMillis = System.currentTimeMillis();
        if (1 == this.playState && 2 == this.prepareState) {
            // With vinfoRetMs 10000 and now 13200, firstLoadingMs is 3200, which is sent as val in
            // step 6 and again in step 30.
            this.firstLoadingMs = currentTimeMillis - this.vinfoRetMs;
            Logger.log("", 0, 30, "NewPlayerQualityReport", "\u9996\u6b21\u7f13\u51b2\u65f6\u957fmFirstLoadingDuration=" + this.firstLoadingMs);
            // Buffer time measured from markLoadingStart; it is reused below as bi for step 6.
            this.firstBufferMs = (int)(currentTimeMillis - this.getLoadingStart());
            this.setVal((int)this.firstLoadingMs);
            if (this.playerVideoInfo != null && 3 != this.playerVideoInfo.getPlayType() && 4 != this.playerVideoInfo.getPlayType()) {
                // val1 ends as 1 with no ad, 2 when an ad is playing and the checker reports true
                // (also marking adStarted), and 3 when an ad is playing but no checker is set or
                // it reports false.
                this.setVal1(0);
                if (this.isPlayingAd()) {
                    if (this.adChecker != null && this.adChecker.check()) {
                        this.setVal1(2);
                        this.adStarted = true;
                    }
                    else {
                        this.setVal1(3);
                    }
                }
                else {
                    this.setVal1(1);
                }
                this.setBi(this.getFirstBuffer());
                this.reportVodProcess(6);
            }
            // A first load over 30000 ms is flagged with val1 1 for step 30; for example, 31000
            // gives 1 and 29000 gives 0.
            if (this.firstLoadingMs > 30000L) {
                this.setVal1(1);
            }
            else {
                this.setVal1(0);
            }
            this.setVal2(this.getSpeedLevel());
            this.reportVodProcess(30);
            // A value above 30000 ms clears fastPlay, which makes getFirstLoadFlag, and so val1 of
            // step 36, equal to 1.
            final long sinceStartMs = currentTimeMillis - this.startRefMs;
            this.setVal((int)sinceStartMs);
            if (sinceStartMs > 30000L || -1 == this.playState) {
                this.fastPlay = false;
            }
            this.setVal1(this.getFirstLoadFlag());
            this.reportVodProcess(36);
            this.playState = 2;
            this.prepareState = 3;
        }
        else if (2 == this.playState && -1 == this.prepareState) {
            this.setVal((int)this.firstLoadingMs);
            this.setVal1(1);
            this.reportVodProcess(30);
            this.setVal(what);
            this.reportVodProcess(34);
        }
    }

    /**
     * Enters playing state 3 and sends step 35 with ad timing, then step 70 with the current
     * speed. For an ad not yet started, with loadStartMs 1000, adEndMs 16000 and playStartMs
     * 16800, firstPlayMs is 800 and bufferTimeMs is 15000. Once adStarted is set, firstPlayMs is 0
     * and bufferTimeMs spans from loadStartMs to loadingStartMs; without an ad, both are 0.
     */
    public void onPlayStart() {
        this.playStartMs = System.currentTimeMillis();
        this.playState = 3;
        this.prepareState = this.codeThree;
        this.buffering = false;
        Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "start");
        if (this.isPlayingAd()) {
            if (this.adStarted) {
                this.firstPlayMs = 0L;
                this.bufferTimeMs = this.getLoadingStart() - this.loadStartMs;
            }
            else {
                this.firstPlayMs = this.playStartMs - this.adEndMs;
                this.bufferTimeMs = this.adEndMs - this.loadStartMs;
            }
        }
        else {
            this.bufferTimeMs = 0L;
            this.firstPlayMs = 0L;
        }
        this.setVal(this.getFirstPlayMs());
        this.setVal1(this.getBufferTime());
        // Ad duration in whole seconds: 15400 ms gives 15.
        this.setVal2(this.getAdDuration() / 1000);
        this.reportVodProcess(35);
        this.setVal(this.getClSpeed());
        this.reportVodProcess(70);
        // Left in val2 for whichever step is sent next; it is not part of step 70.
        this.setVal2(this.getSpeedLevel());
    }

    /**
     * Sends the opening live event (cmd 205) and starts the periodic timer. It acts only on the
     * first call after construction or resetState, and only for play type 1. playerVideoInfo is
     * read without a null check, so setSessionInfo must have supplied video info first. A
     * sampled-out session sends nothing and starts no timer.
     */
    public void reportLivePeriod() {
        if (!this.livePeriodReported) {
            this.livePeriodReported = true;
            if (this.codeOne == this.playerVideoInfo.getPlayType()) {
                if (this.liveReportAllow == 0) {
                    if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                        this.liveReportAllow = this.codeOne;
                    }
                    else {
                        if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0) {
                            this.liveReportAllow = this.codeTwo;
                        }
                        else {
                            // Math.random() * 100 truncates to 0 through 99. With a sample of 30,
                            // a draw of 17 allows live reporting and a draw of 45 samples it out,
                            // so about 30 in 100 sessions report.
                            final int randomNum = (int)(Math.random() * 100.0);
                            Logger.log("NewPlayerQualityReport.java", 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "randomNum = " + randomNum);
                            if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                                this.liveReportAllow = this.codeOne;
                            }
                            else {
                                this.liveReportAllow = this.codeTwo;
                            }
                        }
                    }
                }
                Logger.log("NewPlayerQualityReport.java", 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "mAllowLiveProcessReport = " + this.liveReportAllow);
                if (this.codeTwo != this.liveReportAllow) {
                    final ReportParams event = this.buildLiveEvent(205, "");
                    try {
                        StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", event.toProperties(), StatInitializer.getReportedInfo());
                    }
                    catch (Exception ex) {}
                    this.startLiveTimer();
                }
            }
        }
        else {
            Logger.log("NewPlayerQualityReport.java", 0, 50, "NewPlayerQualityReport", "is Live Period Report, return! ");
        }
    }

    public void onPause() {
        Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "pause");
        // Pauses count only while playing and not already paused, so repeated onPause calls do not
        // move the interval start.
        if (this.codeThree == this.getPlayState() && !this.paused) {
            this.paused = true;
            this.pauseStartMs = System.currentTimeMillis();
        }
    }

    public void onSeekStart() {
        // A second onSeekStart before onSeekEnd moves the start forward, so only the last seek's
        // duration is measured.
        this.seekingFlag = true;
        this.seekStartMs = System.currentTimeMillis();
    }

    /**
     * Does nothing unless a seek is open, which lets onStop and onError call it without checking.
     * For step 66, val is the time since startRefMs and val1 is 0 only when fastPlay is set, at
     * most 30 s have passed and there is no error; otherwise val1 is 1 and val is the seek
     * duration. Step 60 always carries the seek duration.
     */
    public void onSeekEnd() {
        if (this.seekingFlag) {
            this.incrementSeq();
            this.seekingFlag = false;
            // Remembers the URL index at the end of the seek; onBuffering and onBufferingEnd
            // compare later stalls against it to find stalls on the same URL.
            this.lastUrlIndexOnSeek = this.curUrlIndex;
            final long seekMs = System.currentTimeMillis() - this.seekStartMs;
            final long sinceStartMs = System.currentTimeMillis() - this.startRefMs;
            this.setVal((int)sinceStartMs);
            if (this.codeOne != this.getFirstLoadFlag() && sinceStartMs <= 30000L && this.prepareState != -1) {
                this.setVal1(0);
            }
            else {
                this.setVal1(1);
                this.setVal((int)seekMs);
            }
            this.reportVodProcess(66);
            this.setVal((int)seekMs);
            this.reportVodProcess(60);
        }
    }

    public void onResume() {
        if (this.paused) {
            // Pausing at 20000 and resuming at 26500 adds 6500 to pauseTotalMs.
            this.pauseTotalMs += System.currentTimeMillis() - this.pauseStartMs;
            this.paused = false;
        }
    }

    /**
     * Both branches close any open pause and seek and fill val, bi and val1 with 2; only the
     * non-silent branch also sends step 5. prepareState is set to 0 first, so the onSeekEnd called
     * here takes its non-error path.
     */
    public void onStop(final boolean silent) {
        this.prepareState = 0;
        if (!silent) {
            this.playEndMs = System.currentTimeMillis();
            if (this.paused) {
                this.pauseTotalMs += System.currentTimeMillis() - this.pauseStartMs;
                this.paused = false;
            }
            this.onSeekEnd();
            this.setVal(this.getPlaySeconds());
            this.setBi(this.getActivePlaySeconds());
            this.setVal1(this.codeTwo);
            this.reportVodProcess(5);
            // Also closes the live period for play type 1 with an empty error code, which yields
            // cmd 263.
            this.reportLiveStart("");
        }
        else {
            this.playEndMs = System.currentTimeMillis();
            if (this.paused) {
                this.pauseTotalMs += System.currentTimeMillis() - this.pauseStartMs;
                this.paused = false;
            }
            this.onSeekEnd();
            this.setVal(this.getPlaySeconds());
            this.setBi(this.getActivePlaySeconds());
            this.setVal1(this.codeTwo);
            this.reportLiveStart("");
        }
        this.playState = this.codeNone;
    }

    /**
     * Step 5 carries val1 1 here, against 2 from onStop and 3 from onError, so the three ways a
     * session ends can be told apart. An open pause is not added to pauseTotalMs here, unlike in
     * onStop.
     */
    public void onStopPlay() {
        this.playState = this.codeNone;
        this.playState = this.codeNone;
        this.playEndMs = System.currentTimeMillis();
        this.setVal(this.getPlaySeconds());
        this.setBi(this.getActivePlaySeconds());
        this.setVal1(this.codeOne);
        this.reportVodProcess(5);
        this.reportLiveStart("");
    }

    /**
     * prepareState is set to -1 first, so the following onSeekEnd, onBufferingEnd and onPrepared
     * calls take their error paths. It then sends step 1008 with model, what and dwErrorCode, and
     * step 5 with val1 3. playState becomes -1 only at the end, after those calls have seen the
     * previous state.
     */
    public void onError(final int model, final int what, final int dwErrorCode, final int extra, final String detailInfo, final String errorMsg) {
        this.prepareState = -1;
        this.setErrorMsg("model = " + model + ";what = " + what + ";dwErrorCode = " + dwErrorCode + "; extra = " + extra + "; detailInfo = " + detailInfo);
        this.onSeekEnd();
        this.onBufferingEnd();
        this.onPrepared(model, what, dwErrorCode, extra, detailInfo);
        this.setVal(model);
        this.setVal1(what);
        this.setVal2(dwErrorCode);
        this.reportVodProcess(1008);
        this.playEndMs = System.currentTimeMillis();
        this.setVal(this.getPlaySeconds());
        this.setBi(this.getActivePlaySeconds());
        this.setVal1(this.codeThree);
        this.reportVodProcess(5);
        // Only the first error since the last live event is kept, because buildLiveEvent sets
        // errorCode back to 0.
        if (this.errorCode == 0) {
            this.errorCode = what;
        }
        // A non-empty message is sent as cmd 150 with a prefixed fullecode; an empty one is sent
        // as the ordinary cmd 263.
        this.reportLiveStart(errorMsg);
        this.playState = -1;
    }

    public int getPlayState() {
        return this.playState;
    }

    public void setRetrying(final boolean retrying) {
        this.retrying = retrying;
    }

    public void markUrlLoadStart() {
        // onAdPlayed measures the ad's total time from this mark when no duration is supplied.
        this.urlLoadStartMs = System.currentTimeMillis();
        Logger.log("", 0, 40, "NewPlayerQualityReport", "loadingUrlStartTime:" + this.urlLoadStartMs);
    }

    public void setAdDuration(final int adDurationMs) {
        this.adDurationMs = adDurationMs;
    }

    public int getAdDuration() {
        return this.adDurationMs;
    }

    public void markFirstFrame() {
        // Only the first call after construction records a time; later calls keep it.
        if (0L == this.firstFrameStartMs) {
            this.firstFrameStartMs = System.currentTimeMillis();
        }
    }

    public void reportFirstFrame() {
        // Sends step 7 with whatever the slots hold from the previous step.
        this.reportVodProcess(7);
    }

    /**
     * A non-zero duration is stored as given. With 0, only the first call computes it from
     * markUrlLoadStart: urlLoadStartMs 5000 and now 20000 give 15000 ms. A negative result or one
     * over 100000000 also sets firstLoadingMs to 100000000, which makes later onPrepared calls
     * return at once. adEndMs is updated on every call.
     */
    public void onAdPlayed(final int adDurationMs) {
        if (adDurationMs != 0) {
            this.setAdDuration(adDurationMs);
        }
        else if (0L == this.preAdTotalMs) {
            this.preAdTotalMs = System.currentTimeMillis() - this.urlLoadStartMs;
            Logger.log("", 0, 30, "NewPlayerQualityReport", "\u5e7f\u544a\u64ad\u653e\u65f6\u957fmPreADTotalPlayTime =" + this.preAdTotalMs);
            if (this.preAdTotalMs > 100000000L || this.preAdTotalMs < 0L) {
                this.firstLoadingMs = 100000000L;
            }
            this.setAdDuration((int)this.preAdTotalMs);
        }
        this.adEndMs = System.currentTimeMillis();
    }

    public void markLoadingStart() {
        this.loadingStartMs = System.currentTimeMillis();
    }

    public long getLoadingStart() {
        return this.loadingStartMs;
    }

    public int getFirstBuffer() {
        return this.firstBufferMs;
    }

    /**
     * Acts only from playing state 3 and moves to 6. The stall start is taken only if no stall is
     * open. It is counted in sameUrlCount when no seek is open and the valid URL index equals the
     * one recorded at the last seek.
     */
    public void onBuffering() {
        if (3 == this.playState) {
            if (this.bufferStarted) {
                this.bufferStarted = false;
                this.bufferStartMs = System.currentTimeMillis();
                if (!this.seekingFlag && this.curUrlIndex == this.lastUrlIndexOnSeek && this.curUrlIndex >= 0) {
                    ++this.sameUrlCount;
                }
            }
            this.playState = 6;
        }
    }

    /**
     * Closes a stall that onBuffering opened (state 6) and classifies it by URL index. A stall
     * ending during a seek is neither counted nor reported; only the state goes back to 3. Any
     * Exception is logged so that player callbacks are not interrupted.
     */
    public void onBufferingEnd() {
        try {
            if (6 != this.playState) {
                return;
            }
            if (!this.bufferStarted && !this.seekingFlag) {
                final long currentTimeMillis = System.currentTimeMillis();
                this.bufferStarted = true;
                long blockMs = currentTimeMillis - this.bufferStartMs;
                // Under the lock because buildLiveEvent, possibly on the timer thread, reads and
                // zeroes these two counters.
                synchronized (this) {
                    ++this.blockCount;
                    this.blockTimeMs += blockMs;
                }
                // Long stalls are flagged and clipped: a 45000 ms stall sets val1 1 and is
                // reported as 30000, while a 12000 ms stall sets val1 0 and is reported as is.
                if (blockMs > 30000L) {
                    this.setVal1(1);
                    blockMs = 30000L;
                }
                else {
                    this.setVal1(0);
                }
                if (this.urlRetryCounts == null) {
                    this.urlRetryCounts = new HashMap<Integer, Integer>();
                }
                // Without a valid URL index, only the live counters are updated; the state is
                // restored and no step is sent.
                if (this.curUrlIndex < 0) {
                    if (-1 != this.prepareState) {
                        this.playState = 3;
                    }
                    return;
                }
                Integer value;
                if ((value = this.urlRetryCounts.get(this.curUrlIndex)) == null) {
                    value = 0;
                }
                this.urlRetryCounts.put(this.curUrlIndex, value + 1);
                // On the index equal to lastUrlIndex the stall is sent as step 31. The first stall
                // on any other index is sent as step 56, with the time since startRefMs, and later
                // ones as step 51.
                if (this.curUrlIndex == this.lastUrlIndex && -1 != this.prepareState) {
                    this.setVal((int)blockMs);
                    this.reportVodProcess(31);
                }
                else if (1 == this.urlRetryCounts.get(this.curUrlIndex)) {
                    final long sinceStartMs = currentTimeMillis - this.startRefMs;
                    // val1 becomes 1 only past 30 s or after an error; otherwise it keeps the 0 or
                    // 1 set by the 30000 ms test above. Since val is set again below, step 56
                    // carries the time since startRefMs in both branches.
                    if (sinceStartMs > 30000L || -1 == this.prepareState) {
                        this.setVal((int)sinceStartMs);
                        this.setVal1(1);
                    }
                    else {
                        this.setVal(0);
                    }
                    this.setVal((int)sinceStartMs);
                    this.reportVodProcess(56);
                }
                else {
                    this.setVal((int)blockMs);
                    this.reportVodProcess(51);
                }
                // A stall on the URL index recorded at the last seek is also sent as step 61, in
                // addition to the step chosen above.
                if (this.curUrlIndex == this.lastUrlIndexOnSeek && -1 != this.prepareState) {
                    this.setVal((int)blockMs);
                    this.reportVodProcess(61);
                }
            }
            // After an error, playState stays where onError leaves it rather than returning to
            // playing.
            if (-1 != this.prepareState) {
                this.playState = 3;
            }
        }
        catch (Exception ex) {
            Logger.logError("NewPlayerQualityReport", ex);
        }
    }

    private int getFirstLoadFlag() {
        // 0 while fastPlay is set and 1 otherwise; sent as val1 of step 36 and tested in
        // onSeekEnd.
        if (this.fastPlay) {
            return 0;
        }
        return 1;
    }

    /**
     * Network type 4 is reported as 5, and 3 as 2. Type 2 gives 4 when the mobile type is 2 or 3
     * and 3 otherwise. Any other type gives 1 when the mobile type is 1, else 0.
     */
    private void updateNetInfo() {
        final int netType = DeviceInfo.getNetworkType(TencentVideo.getApplicationContext());
        final int mobileType = DeviceInfo.getMobileNetworkType(TencentVideo.getApplicationContext());
        if (4 == netType) {
            this.setNetwork(5);
        }
        else if (3 == netType) {
            this.setNetwork(2);
        }
        else if (2 == netType) {
            if (mobileType == 2 || mobileType == 3) {
                this.setNetwork(4);
            }
            else {
                this.setNetwork(3);
            }
        }
        else if (mobileType == 1) {
            this.setNetwork(1);
        }
        else {
            this.setNetwork(0);
        }
    }

    private void incrementSeq() {
        // The third call sets requestId to "3"; resetState sets the counter back to 0 and empties
        // requestId.
        ++this.reportSeqNum;
        this.requestId = String.valueOf(this.reportSeqNum);
    }

    public void markGetUrl() {
        this.getUrlMs = System.currentTimeMillis();
    }

    /**
     * Turns the stored start into a duration: markGetUrl at 40000 and endGetUrl at 40350 leave
     * 350. It therefore has to follow a markGetUrl call.
     */
    public void endGetUrl() {
        this.getUrlMs = System.currentTimeMillis() - this.getUrlMs;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Keeps the first value of the session. buildLiveEvent zeroes cnnTime but not cnnTimeSet, so
     * after the first live event "cnntime" stays 0 until resetState.
     */
    public void setCnnTime(final int cnnTime) {
        if (!this.cnnTimeSet) {
            this.cnnTime = cnnTime;
            this.cnnTimeSet = true;
        }
    }

    /**
     * Acts only for live play (type 1) and does its work on a pool thread. It selects durl from
     * the main URL when index is negative, or from the backup list, writing "wrong index" when the
     * list is missing or too short. Then, unless live reporting is sampled out, it stops the
     * timer, sends a cmd 263 event for the elapsed period and restarts the period and the timer.
     */
    public void switchLiveIndex(final int index) {
        if (this.playerVideoInfo != null && 1 == this.playerVideoInfo.getPlayType()) {
            try {
                ThreadPools.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (NewPlayerQualityReport.this.liveProgInfo != null) {
                            if (index < 0) {
                                NewPlayerQualityReport.this.durl = NewPlayerQualityReport.this.liveProgInfo.getPlayUrl();
                            }
                            else {
                                final String[] urls = NewPlayerQualityReport.this.liveProgInfo.getBackupUrls();
                                if (urls != null && index < urls.length) {
                                    NewPlayerQualityReport.this.durl = urls[index];
                                }
                                else {
                                    NewPlayerQualityReport.this.durl = "wrong index";
                                }
                            }
                        }
                        // same line again counts as a reconnect
                        if (index < 0 && NewPlayerQualityReport.this.lastLiveIndex < 0 || index == NewPlayerQualityReport.this.lastLiveIndex) {
                            synchronized (NewPlayerQualityReport.this) {
                                ++NewPlayerQualityReport.this.recnnCount;
                            }
                        }
                        else {
                            NewPlayerQualityReport.this.lastLiveIndex = index;
                            NewPlayerQualityReport.this.recnnCount = 0;
                            if (!TextUtils.isEmpty(NewPlayerQualityReport.this.durl)) {
                                // Only a real switch re-derives dsip, cdn and vid from the new
                                // durl; sdtFrom keeps the value derived in setLiveProgInfo.
                                NewPlayerQualityReport.this.dsip = HttpUtils.resolveHost(NewPlayerQualityReport.this.durl);
                                NewPlayerQualityReport.this.cdn = HttpUtils.getQueryParam(NewPlayerQualityReport.this.durl, "cdn");
                                try {
                                    final Matcher matcher = Pattern.compile("/([0-9]+).m3u8\\?").matcher(NewPlayerQualityReport.this.durl);
                                    if (matcher.find()) {
                                        NewPlayerQualityReport.this.setVid(matcher.group(1));
                                    }
                                }
                                catch (Exception ex) {
                                    Logger.log("", 0, 20, "NewPlayerQualityReport", "setLiveProgInfo" + ex.toString());
                                }
                            }
                        }
                        if (NewPlayerQualityReport.this.playerVideoInfo.getPlayType() == 1 && NewPlayerQualityReport.this.liveReportAllow != 2) {
                            NewPlayerQualityReport.this.stopLiveTimer();
                            NewPlayerQualityReport.this.prdLengthMs = NewPlayerQualityReport.this.periodicTimer.getElapsedMs();
                            // Built even in background, so the accumulated counters are zeroed
                            // although the event is not sent then.
                            final ReportParams event = NewPlayerQualityReport.this.buildLiveEvent(263, "");
                            if (NewPlayerQualityReport.this.backgroundFlag == 0) {
                                Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "### LIVE_CMD_PLAY");
                                try {
                                    StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", event.toProperties(), StatInitializer.getReportedInfo());
                                }
                                catch (Exception e) {}
                            }
                            NewPlayerQualityReport.this.periodicTimer.reset();
                            NewPlayerQualityReport.this.startLiveTimer();
                        }
                    }
                });
            }
            catch (Throwable t) {
                Logger.logError("NewPlayerQualityReport", t);
            }
        }
    }

    /**
     * Closes the live period for play type 1, with the same sampling decision as reportLivePeriod,
     * shared through liveReportAllow. When allowed, it stops the timer, captures the period
     * length, and sends cmd 263 for an empty code or cmd 150 with the code. It then resets the
     * period without restarting the timer.
     */
    private void reportLiveStart(final String fullErrorCode) {
        if (this.playerVideoInfo != null && this.codeOne == this.playerVideoInfo.getPlayType()) {
            if (this.liveReportAllow == 0) {
                if (100 == MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                    this.liveReportAllow = this.codeOne;
                }
                else {
                    if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0) {
                        this.liveReportAllow = this.codeTwo;
                    }
                    else {
                        final int randomNum = (int)(Math.random() * 100.0);
                        Logger.log("NewPlayerQualityReport.java", 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "randomNum = " + randomNum);
                        if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample) {
                            this.liveReportAllow = this.codeOne;
                        }
                        else {
                            this.liveReportAllow = this.codeTwo;
                        }
                    }
                }
            }
            if (this.liveReportAllow != this.codeTwo) {
                this.stopLiveTimer();
                this.prdLengthMs = this.periodicTimer.getElapsedMs();
                final ReportParams event = this.buildLiveEvent(TextUtils.isEmpty(fullErrorCode) ? 263 : 150, fullErrorCode);
                try {
                    StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", event.toProperties(), StatInitializer.getReportedInfo());
                }
                catch (Exception ex) {}
                this.periodicTimer.reset();
            }
        }
    }

    /**
     * Schedules at most one fixed-rate task, because the null check and the assignment happen
     * under the instance lock. Each tick captures the period length and builds a cmd 263 event,
     * which zeroes the counters, sends it unless in background, and then resets the period.
     * playerVideoInfo must already be set.
     */
    private void startLiveTimer() {
        if (this.codeOne == this.playerVideoInfo.getPlayType() && this.liveReportAllow != this.codeTwo) {
            synchronized (this) {
                if (this.liveTimer == null) {
                    this.periodicTimer.reset();
                    this.liveTimer = ThreadPools.getScheduledExecutor().scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            NewPlayerQualityReport.this.prdLengthMs = NewPlayerQualityReport.this.periodicTimer.getElapsedMs();
                            final ReportParams event = NewPlayerQualityReport.this.buildLiveEvent(263, "");
                            if (NewPlayerQualityReport.this.backgroundFlag == 0) {
                                try {
                                    StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", event.toProperties(), StatInitializer.getReportedInfo());
                                } catch (Exception ex) {
                                }
                            }
                            NewPlayerQualityReport.this.periodicTimer.reset();
                        }
                    }, NewPlayerQualityReport.reportIntervalMs, NewPlayerQualityReport.reportIntervalMs, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * cancel(true) also interrupts a tick that is running. The handle is nulled so that
     * startLiveTimer can schedule a new task.
     */
    private void stopLiveTimer() {
        if (this.codeOne == this.playerVideoInfo.getPlayType()) {
            synchronized (this) {
                if (this.liveTimer != null) {
                    try {
                        this.liveTimer.cancel(true);
                    }
                    catch (Exception t) {
                        Logger.logError("NewPlayerQualityReport", t);
                    }
                    this.liveTimer = null;
                }
            }
        }
    }

    /**
     * Builds a live event and zeroes the per-period values it reports. The block counters,
     * errorcode and recnncount are read and zeroed under the instance lock; cnntime, prdlength,
     * loadingtime, playad, geturltime and the stream and sync durations are zeroed without it.
     * Each call also consumes one seq number and refreshes the network code.
     */
    private ReportParams buildLiveEvent(final int cmd, final String fullErrorCode) {
        int lineFlag = 1;
        final ReportParams commonParams = ReportCommonParams.create();
        final ReportParams reportParams = new ReportParams(commonParams.toProperties());
        this.updateNetInfo();
        reportParams.put("seq", this.seqCounter.getAndIncrement());
        reportParams.put("switch", this.previousVid);
        reportParams.put("livepid", this.livePid);
        reportParams.put("viewid", this.viewId);
        reportParams.put("playtime", this.playTime);
        reportParams.put("isuserpay", this.isUserPay);
        reportParams.put("ispay", this.isPay);
        reportParams.put("devtype", this.codeTwo);
        reportParams.put("nettype", this.getNetwork());
        reportParams.put("fplayerver", this.getFPlayerVer());
        reportParams.put("guid", this.getGuid());
        reportParams.put("playno", this.getPlayNo());
        reportParams.put("progid", this.getVid());
        reportParams.put("iqq", this.getUin());
        reportParams.put("maxspeed", this.getMaxSpeed());
        reportParams.put("wx_openid", this.openId);
        reportParams.put("sdtfrom", this.sdtFrom);
        reportParams.put("cdn", this.cdn);
        reportParams.put("dsip", this.dsip);
        reportParams.put("durl", this.durl);
        reportParams.put("appver", DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        reportParams.put("biz", DecoderSelector.getChannelId());
        reportParams.put("use_p2p", this.useP2P);
        if (!TextUtils.isEmpty(TencentVideo.getExtraInfo())) {
            reportParams.put("extraInfo", TencentVideo.getExtraInfo());
        }
        reportParams.put("app_package", TencentVideo.getPackageName());
        this.addReportInfo(reportParams);
        synchronized (this) {
            reportParams.put("blockcount", this.blockCount);
            reportParams.put("blocktime", this.blockTimeMs);
            this.blockCount = 0L;
            this.blockTimeMs = 0L;
            reportParams.put("errorcode", this.errorCode);
            this.errorCode = 0;
            reportParams.put("recnncount", this.recnnCount);
            this.recnnCount = 0;
        }
        reportParams.put("cnntime", this.cnnTime);
        this.cnnTime = 0;
        // The period is sent in rounded seconds: 59600 ms gives 60 and 59400 ms gives 59.
        reportParams.put("prdlength", Math.round(this.prdLengthMs / 1000.0));
        this.prdLengthMs = 0L;
        reportParams.put("downspeed", this.getClSpeed());
        reportParams.put("loadingtime", this.loadingTimeMs);
        this.loadingTimeMs = 0L;
        reportParams.put("playad", this.getAdDuration());
        this.adDurationMs = 0;
        reportParams.put("geturltime", this.getUrlMs);
        this.getUrlMs = 0L;
        reportParams.put("get_stream_data_duration", this.getStreamDataMs);
        this.getStreamDataMs = 0;
        reportParams.put("get_sync_frame_duration", this.getSyncFrameMs);
        this.getSyncFrameMs = 0;
        reportParams.put("cmd", cmd);
        if (!TextUtils.isEmpty(fullErrorCode)) {
            String fullCode;
            // A code "1234" becomes "501234" when hardware decoding was requested and "101234"
            // otherwise; with no code the field is "0".
            if (DecoderSelector.hwDecodeRequested) {
                fullCode = "50" + fullErrorCode;
            }
            else {
                fullCode = "10" + fullErrorCode;
            }
            reportParams.put("fullecode", fullCode);
        }
        else {
            reportParams.put("fullecode", "0");
        }
        reportParams.put("xserverip", "");
        reportParams.put("clientip", "");
        int modeFlag;
        // Bit 4 is set only when liveMode equals 2.
        if (this.liveMode == this.codeTwo) {
            modeFlag = 1;
        }
        else {
            modeFlag = 0;
        }
        int noLineFlag;
        // noLineFlag and lineFlag are complementary, so exactly one of bits 3 and 2 is set.
        if (this.lineIndexFlag == 0) {
            noLineFlag = 1;
            lineFlag = 0;
        }
        else {
            noLineFlag = 0;
        }
        // bit flags: mode, no line index, line index, cache, p2p
        final int liveType = modeFlag << 4 | noLineFlag << 3 | lineFlag << 2 | this.cacheFlag << 1 | this.p2pFlag;
        reportParams.put("live_type", String.valueOf(liveType));
        Logger.log("NewPlayerQualityReport.java", 0, 40, "NewPlayerQualityReport", "LIVE Event Msg ==> (" + reportParams.toString() + ")");
        return reportParams;
    }

    /**
     * retry_type is always added. Then each entry of the global report-info map whose key and
     * value are both non-null is added; a null map adds nothing more.
     */
    public void addReportInfo(final ReportParams reportParams) {
        reportParams.put("retry_type", this.retryType);
        if (TencentVideo.getReportInfoMap() == null) {
            return;
        }
        for (final Map.Entry<String, String> entry : TencentVideo.getReportInfoMap().entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            if (key != null && value != null) {
                reportParams.put(key, value);
            }
        }
    }

    public void setAdChecker(final AdChecker adChecker) {
        this.adChecker = adChecker;
    }

    public void setGetStreamDataMs(final int getStreamDataMs) {
        this.getStreamDataMs = getStreamDataMs;
    }

    public void setGetSyncFrameMs(final int getSyncFrameMs) {
        this.getSyncFrameMs = getSyncFrameMs;
    }

    public void onEnterBackground() {
        // Only the change from foreground pauses the period timer, so repeated calls do not pause
        // it twice.
        if (this.backgroundFlag != 1) {
            this.backgroundFlag = 1;
            this.periodicTimer.pause();
        }
    }

    public void onExitBackground() {
        // Only the change back from background resumes the period timer, keeping pause and resume
        // paired.
        if (this.backgroundFlag != 0) {
            this.backgroundFlag = 0;
            this.periodicTimer.resume();
        }
    }

    /**
     * Consulted by onPrepared while an ad is playing: true marks the ad as started and sets val1
     * to 2, while false or no checker sets val1 to 3.
     */
    public interface AdChecker
    {
        boolean check();
    }
}
