/*
 * Receives the outcome of an ad request, records the response or error code on the given load
 * task, and saves that task through the AdUserInfo singleton; once the AdLoad reports itself
 * canceled, both callbacks return without touching the task.
 */
package com.tencent.ads.service;

import com.tencent.ads.data.AdLoadTask;
import com.tencent.ads.view.ErrorCode;

class AdLoadListener implements AdRequestListener {
    final AdService adService;
    final AdLoad adLoad;
    final AdLoadTask adLoadTask;

    AdLoadListener(AdService adService, AdLoad adLoad, AdLoadTask adLoadTask) {
        this.adService = adService;
        this.adLoad = adLoad;
        this.adLoadTask = adLoadTask;
    }

    @Override
    public void onResponse(final AdResponse response) {
        //如果此request已被取消，则不处理
        if (adLoad.isCanceled()) {
            return;
        }

        // Flagging the response as preloaded makes buildResponseParams add preload=1 to every
        // later report built from it.
        response.setPreload(true);
        adLoadTask.setAdResponse(response);
        AdUserInfo.getInstance().saveLoadTask(adLoadTask);
    }

    @Override
    public void onFailed(final ErrorCode errorCode) {
        //如果此request已被取消，则不处理
        if (adLoad.isCanceled()) {
            return;
        }

        adLoadTask.setErrorCode(errorCode);
        AdUserInfo.getInstance().saveLoadTask(adLoadTask);
    }
}
