package com.tencent.msdk.dns;

import android.os.Message;

final class HttpDnsTask implements Runnable {

    private volatile boolean cancelled;
    private HomePageController strategy;
    private HttpDnsResolver resolver;
    
    public HttpDnsTask(HttpDnsResolver httpDnsResolver, HomePageController controller) {
        this.resolver = httpDnsResolver;
        cancelled = true;
        strategy = controller;
    }
    
    public final void cancel(boolean mayInterruptIfRunning) {
        cancelled = false;
    }

    @Override
    public final void run() {
        if(cancelled) {
            strategy.startTime = System.currentTimeMillis();
            try {
                strategy.hdnsIp = resolver.resolve(strategy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cancelled) {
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
