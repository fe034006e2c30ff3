/*
 * Empties the resolver's shared domain cache whenever a registered broadcast arrives, so the next
 * lookup for any domain resolves again instead of reusing an answer cached earlier.
 */
package com.tencent.msdk.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HttpDnsCache {
    public static class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HttpDnsLog.info("Connectivity changed clean cache");
            if (HttpDnsResolver.cache != null) {
                HttpDnsResolver.cache.clear();
            }
        }
    }

}
