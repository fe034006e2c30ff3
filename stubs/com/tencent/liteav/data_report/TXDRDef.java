/*
 * Stand-in for the streaming SDK's report ids (liteav data_report).
 */
package com.tencent.liteav.data_report;

public class TXDRDef {
    public static final int DR_SDK_ID_RTMPSDK              = 1;
    public static final int DR_DAU_EVENT_ID_LIVE_PUSH      = 1001;
    public static final int DR_DAU_EVENT_ID_SCREEN_CAPTURE = 1002;
    public static final int DR_DAU_EVENT_ID_LINK_MIC       = 1003;
    public static final int DR_DAU_EVENT_ID_FILTER         = 1004;
    public static final int DR_DAU_EVENT_ID_REVERB         = 1005;
}
