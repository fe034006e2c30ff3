/*
 * Processes the resolver's lookup messages on its handler thread: 1 is an HTTP result, 2 a local
 * result, 3 the timeout and 4 a TTL expiry. Results set the resolver's done flags. When both sides
 * report before the timeout, or when the timeout fires, it settles lookup.dns, wakes the caller
 * waiting on resolver.lock and reports the event. All messages run on one looper thread, so these
 * handlers never run concurrently with each other.
 */
package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainHandler extends Handler {

    private HttpDnsResolver resolver;

    public MainHandler(HttpDnsResolver mainResolver, Looper looper) {
        super(looper);
        resolver = mainResolver;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        HttpDnsLog.debug("MainHandler receive message " + msg.what);
        DnsLookup lookup = (DnsLookup) msg.obj;
        // A message without a lookup or domain still wakes the waiting caller, so that caller
        // cannot stay blocked on it.
        if (lookup == null || lookup.domain == null) {
            synchronized (resolver.lock) {
                resolver.lock.notifyAll();
                HttpDnsLog.debug("handler mLock notify");
            }
            return;
        }
        switch (msg.what) {
            case 1:
                HttpDnsLog.debug("processHttpDnsResult");
                resolver.httpDone = true;
                if (lookup.hdnsIp != null) {
                    HttpDnsLog.debug("processHttpDnsResult lock notify");
                    // The TTL arrives as text from the HTTP reply, and Long.valueOf throws on text
                    // that is not a number.
                    long ttl = 0;
                    if (lookup.ttl != null) {
                        ttl = Long.valueOf(lookup.ttl);
                    }
                    HttpDnsLog.debug("httpDNSRefreshDelay clean cache, ttl is "
                            + ttl);
                    resolver.handler.removeMessages(4);
                    
                    // Expiry is scheduled at three quarters of the TTL: a TTL of 600 seconds
                    // removes the entry after 450000 ms. At most one expiry is pending, since any
                    // earlier message 4 was just removed.
                    if (ttl != 0) {
                        Message ttlRefresh = Message.obtain();
                        ttlRefresh.what = 4;
                        ttlRefresh.obj = lookup;
                        resolver.handler.sendMessageDelayed(ttlRefresh,
                                (long) ((ttl * 0.75) * 1000));
                    }
                }
                resolver.httpThread = null;
                break;
            case 2:
                HttpDnsLog.debug("processLocalDnsResult");
                resolver.localDone = true;
                resolver.localThread = null;
                break;
            case 3:
                HttpDnsLog.debug("processTimeout mTimeOut is "
                        + resolver.timeoutMs + " lock notify");
                // Removing queued results keeps them from reaching the completion check after the
                // timeout has already woken the caller.
                resolver.handler.removeMessages(1);
                resolver.handler.removeMessages(2);
                resolver.timedOut = true;
                // A side with no answer is charged the full timeout for reporting, and dns prefers
                // the HTTP answer over the local one.
                if (lookup.hdnsIp == null) {
                    lookup.hdnsTime = resolver.timeoutMs;
                }
                if (lookup.ldnsIp == null) {
                    lookup.ldnsTime = resolver.timeoutMs;
                }
                if (lookup.hdnsIp != null) {
                    lookup.dns = lookup.hdnsIp;
                } else {
                    lookup.dns = lookup.ldnsIp;
                }
                resolver.cancelTasks();
                synchronized (resolver.lock) {
                    HttpDnsLog.debug("process timeout mLock notify");
                    resolver.lock.notifyAll();
                }
                resolver.reportDnsEvent(lookup, false);
                break;
            case 4:
                NetworkUtils.removeCacheEntry(lookup.domain);
                break;
            default:
                break;
        }
        // Normal completion requires both results before the timeout. The local answer is used
        // when the HTTP one is missing, the pending timeout is removed, the caller is woken and
        // the event is reported. The done flags are reset only here, ready for the next round.
        if ((resolver.httpDone && resolver.localDone)
                && resolver.timedOut == false) {
            if (lookup.hdnsIp == null) {
                HttpDnsLog.info("report at hdns is null and ldns back lock notify");
                lookup.dns = lookup.ldnsIp;
                resolver.cancelTasks();
            }
            resolver.handler.removeMessages(3);
            synchronized (resolver.lock) {
                resolver.lock.notifyAll();
                HttpDnsLog.debug("handler mLock notify");
            }
            resolver.reportDnsEvent(lookup, false);
            resolver.httpDone = false;
            resolver.localDone = false;
        }
    }
};
