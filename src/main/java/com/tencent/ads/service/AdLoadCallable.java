/*
 * Wraps one AdLoad so an executor can run it as a Callable: call delegates to loadResponse, which
 * returns whatever the load's doRequest produces.
 */
package com.tencent.ads.service;

import java.util.concurrent.Callable;

class AdLoadCallable implements Callable<AdResponse> {
    final AdService adService;
    final AdLoad adLoad;

    AdLoadCallable(AdService adService, AdLoad adLoad) {
        this.adService = adService;
        this.adLoad = adLoad;
    }

    public AdResponse loadResponse() {
        return adLoad.doRequest();
    }

    @Override
    public AdResponse call() {
        return loadResponse();
    }
}
