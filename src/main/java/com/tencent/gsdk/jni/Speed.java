/*
 * Declares the Java side of a JNI bridge. Every member is a static native method, so all behaviour
 * lives in a native library and this class holds no state or logic of its own. The fully qualified
 * class name plus each method's name and signature determine the native symbol it binds to, so
 * renaming or moving any of them breaks linkage at run time. The methods form a speed-test group,
 * a group prefixed cdn, and helpers that hand out and close int socket descriptors.
 */
package com.tencent.gsdk.jni;

import com.tencent.gsdk.SpeedInfo;

import java.util.ArrayList;

public class Speed {

    native public static int getCPPVersion();
    native public static void init(int sdkId, boolean enableLog);
    native public static void initTask(String kartinEdge, int port);
    native public static void endTask();
    native public static void checkAllDelay(int udpTimes, int timeOut);
    native public static void setAutoTest(int time);
    /**
     * Native code builds and returns the SpeedInfo object here, so it relies on that class's
     * fields and constructor through JNI; changing them in Java can break this call at run time.
     */
    native public static SpeedInfo getSpeedInfo(String ip, int port);
    native public static void setLogDebug(boolean open);
    native public static boolean startDoubleNeg(int protocol, String ip, int port, String serverDomain);
    native public static String getKartinEdge();
    native public static void addDomainIp(String domain, String ip);
    native public static void addDetailInfo(String domain, int port, String ip, boolean isInternal);
    native public static void addMoniVipPort(String domain, int port);
    native public static String getDetailInfo(String domain, int port);
    /**
     * All thirteen arguments are passed by position, so their order and types must match the
     * native implementation exactly.
     */
    native public static int startSpeed(String domain, int port, String ip, int myMcc, int mnc, String kartinEdge,
        String appId, int delay, String extraInfo, String key, int loop, String selfKey, int ext);
    native public static String getSpeedIp();
    native public static int getUdpSendLoopFd();
    native public static int doNetCheckOnce(String domain, int port, boolean isTcp, int timeOut);
    native public static int requestCloud(String szUrl, int iTimeout, String logName);
    native public static int endSpeed(String domain, int port);
    native public static int forceEndSpeed(String domain, int port);
    /**
     * Takes an int descriptor of the same type getUdpSendLoopFd returns; startUdpRecvLoop takes
     * one the same way.
     */
    native public static void startUdpSendLoop(int fd, String domain, int port, int len, int sleep,
            int protocol, int pkgId, int pkgNum);
    native public static void startUdpRecvLoop(int fd, int loop, int pkgNum);
    /**
     * Native code must construct both the ArrayList and each SpeedInfo element, so it has the same
     * dependency on SpeedInfo as getSpeedInfo.
     */
    native public static ArrayList<SpeedInfo> getDelayReportInfo();
    native public static String getDelayReportInfoString();
    native public static int doNetCheckOnceInKartin(String edge, int isTcp, int port, int count, int timeOut);

    native public static void cdnInitTask();
    native public static void cdnCheckAllDelay(int udpTimes, int timeOut);
    native public static void cdnEndTask();
    native public static void cdnExecTask();

    native public static void executeTask();

    native public static int getSocketFd();
    native public static void closeSocketFd(int fd);
    native public static int cdnDoNetCheckOnce(boolean isTcp, int port, int timeOut);

    native public static int cdnDoNetCheckInKartin(int port, int udpTimes, int count, int timeout);
    native public static int cdnReqCloudMaster(String url, int txProtocolType, int port, String tag);


}
