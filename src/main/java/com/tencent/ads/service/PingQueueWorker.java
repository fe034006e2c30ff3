/*
 * Drains one pass of the InternetService ping queue when the network is connected, sending each
 * request and requeueing failures. Only the size taken at the start is processed, so tasks
 * requeued during this pass wait for the next run instead of looping here. Requests with a body
 * are posted; others go by GET, with the repeat count appended as rt when the request is
 * repeatable and has been repeated. Each task that succeeds or is given up at a repeat count of 5
 * or more is reported to onPingDone.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.network.NetworkUtils;
import com.tencent.ads.utility.DeviceInfo;

class PingQueueWorker implements Runnable {
    final InternetService internetService;

    PingQueueWorker(InternetService internetService) {
        this.internetService = internetService;
    }

    @Override
    public void run() {
        if (DeviceInfo.isNetworkConnected()) {
            int size = internetService.pingQueue.size();
            // An empty queue is reported once per run; while offline nothing is sent or reported.
            if (size == 0) {
                //empty
                internetService.onQueueEmpty();
            }
            while (size-- > 0) {
                PingRequest task = internetService.pingQueue.poll();
                if (task != null) {
                    task.prepare();
                    boolean success = false;
                    String url = task.getUrl();
                    if (!TextUtils.isEmpty(task.getBody())) {
                        success = NetworkUtils.sendPost(url, task.getBody());
                    } else {
                        if (task.isRepeatable() && task.getRepeatCount() > 0) {
                            url += "&rt=" + task.getRepeatCount();
                        }
                        success = NetworkUtils.sendGet(url);
                    }
                    if (!success) {
                        if (task.getRepeatCount() < 5) {
                            //try again
                            internetService.pingQueue.offer(task);
                            internetService.onPingRetry(task);
                        } else {
                            //drop it
                            internetService.onPingDone(task.getTaskId());
                        }
                    } else {
                        //success
                        internetService.onPingDone(task.getTaskId());
                    }
                }
            }
        }
    }
}
