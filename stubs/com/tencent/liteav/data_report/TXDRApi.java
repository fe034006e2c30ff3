/*
 * Stand-in for the streaming SDK's usage report (liteav data_report): reports are kept in memory,
 * nothing is sent.
 */
package com.tencent.liteav.data_report;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TXDRApi {
    private static final List<String> reports = new ArrayList<>();

    public static void txReportDAU(Context context, int eventId, int errCode, String errInfo, int sdkId, String sdkVersion) {
        synchronized (reports) {
            reports.add(eventId + ":" + errCode + ":" + errInfo);
        }
    }
}
