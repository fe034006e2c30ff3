package com.tencent.gsdk.jni;

import com.tencent.gsdk.SpeedInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Binds Speed's native methods to the libgsdk.so stand-in (SpeedNative) under Robolectric, for the
 * start and every test (src/test/resources/robolectric.properties, with com.tencent.gsdk.SoLoader
 * instrumented, which makes its System.loadLibrary a no-op, as for any instrumented class).
 */
@Implements(Speed.class)
public class ShadowSpeed {

    @Implementation
    protected static int getCPPVersion() {
        return SpeedNative.getCPPVersion();
    }

    @Implementation
    protected static void init(int sdkId, boolean enableLog) {
        SpeedNative.init(sdkId, enableLog);
    }

    @Implementation
    protected static void initTask(String kartinEdge, int port) {
        SpeedNative.initTask(kartinEdge, port);
    }

    @Implementation
    protected static void endTask() {
        SpeedNative.endTask();
    }

    @Implementation
    protected static void checkAllDelay(int udpTimes, int timeOut) {
        SpeedNative.checkAllDelay(udpTimes, timeOut);
    }

    @Implementation
    protected static void setAutoTest(int time) {
        SpeedNative.setAutoTest(time);
    }

    @Implementation
    protected static SpeedInfo getSpeedInfo(String ip, int port) {
        return SpeedNative.getSpeedInfo(ip, port);
    }

    @Implementation
    protected static void setLogDebug(boolean open) {
        SpeedNative.setLogDebug(open);
    }

    @Implementation
    protected static boolean startDoubleNeg(int protocol, String ip, int port, String serverDomain) {
        return SpeedNative.startDoubleNeg(protocol, ip, port, serverDomain);
    }

    @Implementation
    protected static String getKartinEdge() {
        return SpeedNative.getKartinEdge();
    }

    @Implementation
    protected static void addDomainIp(String domain, String ip) {
        SpeedNative.addDomainIp(domain, ip);
    }

    @Implementation
    protected static void addDetailInfo(String domain, int port, String ip, boolean isInternal) {
        SpeedNative.addDetailInfo(domain, port, ip, isInternal);
    }

    @Implementation
    protected static void addMoniVipPort(String domain, int port) {
        SpeedNative.addMoniVipPort(domain, port);
    }

    @Implementation
    protected static String getDetailInfo(String domain, int port) {
        return SpeedNative.getDetailInfo(domain, port);
    }

    @Implementation
    protected static int startSpeed(String domain, int port, String ip, int myMcc, int mnc, String kartinEdge, String appId, int delay, String extraInfo, String key, int loop, String selfKey, int ext) {
        return SpeedNative.startSpeed(domain, port, ip, myMcc, mnc, kartinEdge, appId, delay, extraInfo, key, loop, selfKey, ext);
    }

    @Implementation
    protected static String getSpeedIp() {
        return SpeedNative.getSpeedIp();
    }

    @Implementation
    protected static int getUdpSendLoopFd() {
        return SpeedNative.getUdpSendLoopFd();
    }

    @Implementation
    protected static int doNetCheckOnce(String domain, int port, boolean isTcp, int timeOut) {
        return SpeedNative.doNetCheckOnce(domain, port, isTcp, timeOut);
    }

    @Implementation
    protected static int requestCloud(String szUrl, int iTimeout, String logName) {
        return SpeedNative.requestCloud(szUrl, iTimeout, logName);
    }

    @Implementation
    protected static int endSpeed(String domain, int port) {
        return SpeedNative.endSpeed(domain, port);
    }

    @Implementation
    protected static int forceEndSpeed(String domain, int port) {
        return SpeedNative.forceEndSpeed(domain, port);
    }

    @Implementation
    protected static void startUdpSendLoop(int fd, String domain, int port, int len, int sleep, int protocol, int pkgId, int pkgNum) {
        SpeedNative.startUdpSendLoop(fd, domain, port, len, sleep, protocol, pkgId, pkgNum);
    }

    @Implementation
    protected static void startUdpRecvLoop(int fd, int loop, int pkgNum) {
        SpeedNative.startUdpRecvLoop(fd, loop, pkgNum);
    }

    @Implementation
    protected static ArrayList<SpeedInfo> getDelayReportInfo() {
        return SpeedNative.getDelayReportInfo();
    }

    @Implementation
    protected static String getDelayReportInfoString() {
        return SpeedNative.getDelayReportInfoString();
    }

    @Implementation
    protected static int doNetCheckOnceInKartin(String edge, int isTcp, int port, int count, int timeOut) {
        return SpeedNative.doNetCheckOnceInKartin(edge, isTcp, port, count, timeOut);
    }

    @Implementation
    protected static void cdnInitTask() {
        SpeedNative.cdnInitTask();
    }

    @Implementation
    protected static void cdnCheckAllDelay(int udpTimes, int timeOut) {
        SpeedNative.cdnCheckAllDelay(udpTimes, timeOut);
    }

    @Implementation
    protected static void cdnEndTask() {
        SpeedNative.cdnEndTask();
    }

    @Implementation
    protected static void cdnExecTask() {
        SpeedNative.cdnExecTask();
    }

    @Implementation
    protected static void executeTask() {
        SpeedNative.executeTask();
    }

    @Implementation
    protected static int getSocketFd() {
        return SpeedNative.getSocketFd();
    }

    @Implementation
    protected static void closeSocketFd(int fd) {
        SpeedNative.closeSocketFd(fd);
    }

    @Implementation
    protected static int cdnDoNetCheckOnce(boolean isTcp, int port, int timeOut) {
        return SpeedNative.cdnDoNetCheckOnce(isTcp, port, timeOut);
    }

    @Implementation
    protected static int cdnDoNetCheckInKartin(int port, int udpTimes, int count, int timeout) {
        return SpeedNative.cdnDoNetCheckInKartin(port, udpTimes, count, timeout);
    }

    @Implementation
    protected static int cdnReqCloudMaster(String url, int txProtocolType, int port, String tag) {
        return SpeedNative.cdnReqCloudMaster(url, txProtocolType, port, tag);
    }

}
