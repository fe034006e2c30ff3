package com.tencent.rtmp;

/**
 * Runnable that calls applyServerConfig on the pusher.
 */
final class ServerConfigRefresher implements Runnable {
    final LivePusher owner;

    ServerConfigRefresher(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void run() {
        this.owner.applyServerConfig();
    }
}
