// Stand-in for the IM SDK's beacon event names (com.tencent.statistics).
package com.tencent.statistics;

public class BeaconEvents {
    public static final String addFriend = "addFriend";
    public static final String delFriend = "delFriend";
}
