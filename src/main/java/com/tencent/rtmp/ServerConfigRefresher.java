package com.tencent.rtmp;

/**
 * Runs when the pause time of a paused push is over, and ends the push.
 */
final class ServerConfigRefresher implements Runnable {
    final LivePusher owner;

    ServerConfigRefresher(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void run() {
        this.owner.stopPublish();
    }
}
