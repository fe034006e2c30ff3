/*
 * Runs the system resolver lookup for one domain on its own thread, storing ldnsIp and ldnsTime on
 * the shared DnsLookup and posting message 2 to the resolver's handler. Unlike the HTTP task it
 * never sets dns; MainHandler picks the local answer when the HTTP one is missing.
 */
package com.tencent.msdk.dns;

import android.os.Message;

final class LocalDnsTask implements Runnable {
    private volatile boolean active;
    private DnsLookup strategy;
    private HttpDnsResolver resolver;
    
    public LocalDnsTask(HttpDnsResolver localResolver, DnsLookup lookup) {
        this.resolver = localResolver;
        active = true;
        strategy = lookup;
    }
    
    public final void cancel(boolean mayInterruptIfRunning) {
        active = false;
    }
    
    @Override
    public final void run() {
        if (active) {
            strategy.localStartTime = System.currentTimeMillis();
            try {
                strategy.ldnsIp = HttpDnsResolver.resolveHostAddress(strategy.domain);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A cancellation that arrives while the lookup blocks suppresses the message, so a
            // result from an abandoned round is not posted.
            if (active) {
                long periodTime = System.currentTimeMillis() - strategy.localStartTime;
                strategy.ldnsTime = periodTime;
                HttpDnsLog.debug("LocalDns is " + strategy.ldnsIp
                        + ", LocalDns cost time is " + periodTime);
                Message message = resolver.handler.obtainMessage(2, strategy);
                message.sendToTarget();
            }
        }
    }
}
