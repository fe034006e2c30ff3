/*
 * Runs adService.loadAd for one AdLoad on its own thread and discards any Throwable the load
 * throws, so the thread always ends without propagating it.
 */
package com.tencent.ads.service;

class AdLoadThread extends Thread {
    final AdService adService;
    final AdLoad adLoad;

    AdLoadThread(AdService adService, AdLoad adLoad) {
        super();
        this.adService = adService;
        this.adLoad = adLoad;
    }

    @Override
    public void run() {
        try {
            adService.loadAd(adLoad);
        } catch (Throwable throwable) {
        }
    }
}
