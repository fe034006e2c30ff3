package com.tencent.rtmp;

/**
 * Runs when the pause time of a paused push is over, and ends the push.
 */
final class PauseTimeoutStopper implements Runnable {
    final LivePusher owner;

    PauseTimeoutStopper(LivePusher livePusher) {
        this.owner = livePusher;
    }

    @Override
    public final void run() {
        this.owner.stopPublish();
    }
}
