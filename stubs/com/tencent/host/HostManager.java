/*
 * Stand-in for the HTTP DNS host manager (com.tencent.host) that resolved the app's server host
 * names to addresses. Here it resolves every server the app names to the one address set in the
 * system property "com.tencent.host.resolve" (e.g. "http://127.0.0.1:8080", set by the backend
 * stand-in's starter); with no address set it is off and URLs go out unchanged.
 * Host names include their scheme, so "https://x.example" is resolved as a whole to the plain
 * HTTP address of the stand-in.
 */
package com.tencent.host;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class HostManager {
    public static final String RESOLVE_PROPERTY = "com.tencent.host.resolve";
    private static HostManager instance;
    private final Map<String, int[]> results = new HashMap<>();

    public static synchronized HostManager getInstance(Context context) {
        if (instance == null) {
            instance = new HostManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        String address = System.getProperty(RESOLVE_PROPERTY);
        return address != null && !address.isEmpty();
    }

    /** Scheme and authority of url, e.g. "https://pay.example" for "https://pay.example/a?b". */
    public String getHostName(String url) {
        try {
            URI uri = URI.create(url);
            return uri.getScheme() + "://" + uri.getRawAuthority();
        } catch (RuntimeException e) {
            return url;
        }
    }

    public String getResolvedIp(String hostName) {
        return isEnabled() ? System.getProperty(RESOLVE_PROPERTY) : null;
    }

    /** Counts successes and failures per host. */
    public synchronized void reportHostResult(String authority, boolean success) {
        int[] counts = results.get(authority);
        if (counts == null) {
            counts = new int[2];
            results.put(authority, counts);
        }
        counts[success ? 0 : 1]++;
    }
}
