package com.tencent.gsdk.utils;

import com.tencent.beacon.event.UserAction;

import java.util.Map;

/**
 * The speed SDK's report events, sent through the beacon.
 */
public class BeaconUserAction {
    public static final String START_RESULT_EVENT_NAME = "mna_start_result";
    public static final String SPEED_REPORT_EVENT_NAME = "mna_normal_p";
    public static final String KARTIN_QUERY_REPORT_EVENT_NAME = "mna_kartin_query";

    public static boolean onUserAction(String eventName, boolean success, long elapse, long size,
                                       Map<String, String> params, boolean realTime) {
        try {
            return UserAction.onUserAction(eventName, success, elapse, size, params, realTime);
        } catch (Exception e) {
            Logger.e("beacon report failed:" + e.getMessage());
            return false;
        }
    }
}
