/*
 * Sends one PingRequest right away and hands it to the InternetService queue on failure. A request
 * with a body is posted as is; otherwise the URL is built from params, headers and requestId and
 * sent by GET. When that GET fails, the built URL is stored back on the request, so the queue
 * worker, which reads getUrl, gets the full URL. Any failure queues the request, reports it
 * through onPingFailed and restarts the queue.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.network.NetworkUtils;
import com.tencent.ads.utility.SLog;

class PingTask implements Runnable {
    final InternetService internetService;
    final PingRequest pingRequest;

    PingTask(InternetService internetService, PingRequest request) {
        this.internetService = internetService;
        this.pingRequest = request;
    }

    @Override
    public void run() {
        if (pingRequest == null) {
            return;
        }
        boolean success = false;
        PingRequest request = pingRequest;
        if (request != null) {
            SLog.d("InternetService", "start ping, url:" + request.getUrl());
            if (!TextUtils.isEmpty(request.getBody())) {
                success = NetworkUtils.sendPost(request.getUrl(), request.getBody());
            } else {
                String url = NetworkUtils.buildUrl(request.getUrl(), request.getParams(), request.getHeaders(), request.requestId);
                if (!NetworkUtils.sendGet(url)) {
                    request.setUrl(url);
                } else {
                    success = true;
                }
            }
        }

        if (!success) {
            internetService.pingQueue.offer(pingRequest);
            internetService.onPingFailed(pingRequest);
            internetService.startQueue();//重新启动队列
        }
    }
}
