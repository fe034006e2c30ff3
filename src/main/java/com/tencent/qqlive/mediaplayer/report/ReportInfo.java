/*
 * Holds the state of one request report: error code, timing, retry count, URL, module, error type
 * and whether it has already been reported. The constructor and reset put the same defaults, so a
 * reset instance can be reused as if newly created. Plain getters and setters read and write each
 * field with no checks.
 */
package com.tencent.qqlive.mediaplayer.report;

public class ReportInfo {
    /**
     * Fifteen static int fields holding 1 through 15; they are not final.
     */
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;

    /**
     * Zero means no error code has been set.
     */
    private int errCode;
    private int connTime;
    private int reqDuration;
    private int retryTimes;
    /**
     * Defaults to an empty string rather than null, so readers can use it without a null check.
     */
    private String reqUrl;
    private int moduleId;
    private int errType;
    /**
     * Set through setReported so a caller can mark this report as sent and skip sending it again.
     */
    private boolean reported;

    public ReportInfo() {
        this.errCode = 0;
        this.connTime = 0;
        this.reqDuration = 0;
        this.retryTimes = 0;
        this.reqUrl = "";
        this.moduleId = 0;
        this.errType = 0;
        this.reported = false;
    }

    /**
     * Restores exactly the constructor's defaults; any field added later must be cleared in both
     * places.
     */
    public void reset() {
        this.errCode = 0;
        this.connTime = 0;
        this.reqDuration = 0;
        this.retryTimes = 0;
        this.reqUrl = "";
        this.moduleId = 0;
        this.errType = 0;
        this.reported = false;
    }

    public int getConnTime() {
        return connTime;
    }

    public void setConnTime(int connTime) {
        this.connTime = connTime;
    }

    public int getReqDuration() {
        return reqDuration;
    }

    public void setReqDuration(int reqDuration) {
        this.reqDuration = reqDuration;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getErrType() {
        return errType;
    }

    public void setErrType(int errType) {
        this.errType = errType;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public boolean isReported() {
        return reported;
    }
}
