// Stand-in for the IM SDK's beacon reporting helper (com.tencent.statistics.BeaconUtil): hands
// the event to the beacon stand-in, which keeps it.
package com.tencent.statistics;

import com.tencent.beacon.event.UserAction;

import java.util.Map;

public class BeaconUtil {
    public static boolean onEvent(String event, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
        return UserAction.onUserAction(event, success, elapse, size, params, realTime);
    }
}
