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
        DnsLookup controller = (DnsLookup) msg.obj;
        if (controller == null || controller.domain == null) {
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
                if (controller.hdnsIp != null) {
                    HttpDnsLog.debug("processHttpDnsResult lock notify");
                    long ttl = 0;
                    if (controller.ttl != null) {
                        ttl = Long.valueOf(controller.ttl);
                    }
                    HttpDnsLog.debug("httpDNSRefreshDelay clean cache, ttl is "
                            + ttl);
                    resolver.handler.removeMessages(4);
                    
                    if (ttl != 0) {
                        Message ttlRefresh = Message.obtain();
                        ttlRefresh.what = 4;
                        ttlRefresh.obj = controller;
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
                resolver.handler.removeMessages(1);
                resolver.handler.removeMessages(2);
                resolver.timedOut = true;
                if (controller.hdnsIp == null) {
                    controller.hdnsTime = resolver.timeoutMs;
                }
                if (controller.ldnsIp == null) {
                    controller.ldnsTime = resolver.timeoutMs;
                }
                if (controller.hdnsIp != null) {
                    controller.dns = controller.hdnsIp;
                } else {
                    controller.dns = controller.ldnsIp;
                }
                resolver.cancelTasks();
                synchronized (resolver.lock) {
                    HttpDnsLog.debug("process timeout mLock notify");
                    resolver.lock.notifyAll();
                }
                resolver.reportDnsEvent(controller, false);
                break;
            case 4:
                NetworkUtils.removeCacheEntry(controller.domain);
                break;
            default:
                break;
        }
        if ((resolver.httpDone && resolver.localDone)
                && resolver.timedOut == false) {
            if (controller.hdnsIp == null) {
                HttpDnsLog.info("report at hdns is null and ldns back lock notify");
                controller.dns = controller.ldnsIp;
                resolver.cancelTasks();
            }
            resolver.handler.removeMessages(3);
            synchronized (resolver.lock) {
                resolver.lock.notifyAll();
                HttpDnsLog.debug("handler mLock notify");
            }
            resolver.reportDnsEvent(controller, false);
            resolver.httpDone = false;
            resolver.localDone = false;
        }
    }
};
