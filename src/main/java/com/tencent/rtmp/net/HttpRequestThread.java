/*
 * Runs one GET for the owner's mUrl on its own thread, logs the body and passes it to the native
 * dataCallback with error code 0.
 */
package com.tencent.rtmp.net;

import android.util.Log;

final class HttpRequestThread extends Thread {
    final TXHttpUrlConnection owner;
    HttpRequestThread(TXHttpUrlConnection owner) {
        this.owner = owner;
    }

    public final void run() {
        String txOutData = owner.getOutputFromUrl(owner.mUrl);
        Log.d("TXHttpUrlConnection", txOutData);
        owner.dataCallback(txOutData, 0);
    }
}
