/*
 * Mutable holder of public probe settings. The address, lengths, intervals, delay thresholds and
 * retry count get fixed defaults, and the cloud-config values start at zero. toString prints the
 * first fourteen fields as one comma-separated line.
 */
package com.tencent.gsdk.api;

public class SpeedConfig {

    public String vip = "0.0.0.0";
    public int port = 0;
    public int interval = 100;
    public int sendLen = 10;
    public int doubleSend = 0;
    public int recvLen = 10;
    public int pushLen = 10;
    public int pushInterval = 100;
    public int doublePush = 0;
    public int preDelayMax = 200;
    public int curMinDelay = 200;
    public int jumpDvalue = 100;
    public int dtime = 3000;
    public int pushTimes = 24;
    public int checkTimeout = 3000;
    public int retryCount = 10;
    // from the cloud config: extime, pcount and the nine srconfig values
    public int exTime = 0;
    public int pCount = 0;
    /**
     * Nine fields declared on one line; none has an initializer or is set by the constructor, so
     * each starts at 0.
     */
    public int srFirst, srSecond, srThird, srFourth, srFifth, srSixth, srSeventh, srEighth, srNinth;

    /**
     * Reassigns, for the sixteen fields from vip to retryCount, the same values the initializers
     * already gave; exTime, pCount and the sr fields keep their 0.
     */
    public SpeedConfig() {
        vip = "0.0.0.0";
        port = 0;
        interval = 100;
        sendLen = 10;
        doubleSend = 0;
        recvLen = 10;
        pushLen = 10;
        pushInterval = 100;
        doublePush = 0;
        preDelayMax = 200;
        curMinDelay = 200;
        jumpDvalue = 100;
        dtime = 3000;
        pushTimes = 24;
        checkTimeout = 3000;
        retryCount = 10;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("vip:");
        sb.append(vip);
        sb.append(",port:");
        sb.append(port);
        sb.append(",interval:");
        sb.append(interval);
        sb.append(",sendLen:");
        sb.append(sendLen);
        sb.append(",doubleSend:");
        sb.append(doubleSend);
        sb.append(",recvLen:");
        sb.append(recvLen);
        sb.append(",pushLen:");
        sb.append(pushLen);
        sb.append(",pushInterval:");
        sb.append(pushInterval);
        sb.append(",doublepush:");
        sb.append(doublePush);
        sb.append(",preDelayMax:");
        sb.append(preDelayMax);
        sb.append(",curMinDelay:");
        sb.append(curMinDelay);
        sb.append(",jumpDvalue:");
        sb.append(jumpDvalue);
        sb.append(",dtime:");
        sb.append(dtime);
        sb.append(",pushTimes:");
        sb.append(pushTimes);
        return sb.toString();
    }
}
