/*
 * Timer task that calls Speed.executeTask on each run, but only while GSDKJniApi.isOnForeground is
 * true.
 */
package com.tencent.gsdk.api;

import com.tencent.gsdk.jni.Speed;

import java.util.TimerTask;

final class ForegroundExecTask extends TimerTask {

    @Override
    public void run() {
        if (GSDKJniApi.isOnForeground) {
            Speed.executeTask();
        }
    }
}
