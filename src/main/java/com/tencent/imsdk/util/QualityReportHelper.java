package com.tencent.imsdk.util;

import com.tencent.imsdk.QLog;

/**
 * Reports the outcome of one SDK operation (an event name, a result code and its description) as
 * quality data; here the report goes to the SDK's log.
 */
public class QualityReportHelper {
    private final String event;
    private int code;
    private String desc = "";

    public QualityReportHelper(String event) {
        this.event = event;
    }

    public void init(int code, String desc) {
        this.code = code;
        this.desc = desc == null ? "" : desc;
    }

    public int getCode() {
        return code;
    }

    public void report() {
        QLog.i("imsdk.QualityReport", 1, "event: " + event + " code: " + code + " desc: " + desc);
    }
}
