/*
 * Runs the HTTP DNS query for one lookup on its own thread. It records hdnsIp, dns and hdnsTime on
 * the shared DnsLookup and posts message 1 to the resolver's handler. cancel only clears the
 * active flag, so a cancelled task either never starts the query or drops its result without
 * posting.
 */
package com.tencent.msdk.dns;

import android.os.Message;

final class HttpDnsTask implements Runnable {

    private volatile boolean active;
    private DnsLookup strategy;
    private HttpDnsResolver resolver;
    
    public HttpDnsTask(HttpDnsResolver httpDnsResolver, DnsLookup lookup) {
        this.resolver = httpDnsResolver;
        active = true;
        strategy = lookup;
    }
    
    public final void cancel(boolean mayInterruptIfRunning) {
        active = false;
    }

    @Override
    public final void run() {
        if(active) {
            strategy.startTime = System.currentTimeMillis();
            try {
                strategy.hdnsIp = resolver.resolve(strategy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-checked after the blocking query because cancelTasks may have run during it.
            if (active) {
                if (strategy.hdnsIp != null)
                    strategy.dns = strategy.hdnsIp;
                long periodTime = System.currentTimeMillis() - strategy.startTime;
                strategy.hdnsTime = periodTime;
                Message message = new Message();
                message.what = 1;
                message.obj = strategy;
                resolver.handler.sendMessage(message);
            }    
        }
    }
    
    
}
