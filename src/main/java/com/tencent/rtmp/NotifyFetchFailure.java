/*
 * Posted by PullAddrFetcher after every attempt fails, passing its callback a null URL and false;
 * skipped if there is no callback.
 */
package com.tencent.rtmp;

final class NotifyFetchFailure implements Runnable {
    final PullAddrFetcher owner;

    NotifyFetchFailure(PullAddrFetcher pullAddrFetcher) {
        this.owner = pullAddrFetcher;
    }

    @Override
    public final void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onAccelUrlReady(null, false);
        }
    }
}
