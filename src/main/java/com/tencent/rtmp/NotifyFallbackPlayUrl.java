/*
 * Posted by PullAddrFetcher when no accelerated URL matched, handing its callback the first
 * non-accelerated URL flagged false; the list is never empty here.
 */
package com.tencent.rtmp;

import java.util.Vector;

final class NotifyFallbackPlayUrl implements Runnable {
    final PullAddrFetcher owner;
    final Vector urls;

    NotifyFallbackPlayUrl(PullAddrFetcher pullAddrFetcher, Vector vector) {
        this.owner = pullAddrFetcher;
        this.urls = vector;
    }

    @Override
    public final void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onAccelUrlReady((String) this.urls.elementAt(0), false);
        }
    }
}
