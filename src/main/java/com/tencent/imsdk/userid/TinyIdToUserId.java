package com.tencent.imsdk.userid;

import com.tencent.openqq.IMUserId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user ids of tiny ids already looked up (filled by UserIdToTinyIdResultListener).
 */
public class TinyIdToUserId {
    private static final TinyIdToUserId instance = new TinyIdToUserId();
    final Map<Long, IMUserId> tinyIdToUserId = new ConcurrentHashMap<Long, IMUserId>();

    public static TinyIdToUserId get() {
        return instance;
    }

    /** The user id of a tiny id, or null when it was never looked up. */
    public IMUserId getUserId(long tinyId) {
        return tinyIdToUserId.get(tinyId);
    }
}
