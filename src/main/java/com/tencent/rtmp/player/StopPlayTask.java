package com.tencent.rtmp.player;

/**
 * Runs a stop on the player's message thread.
 */
final class StopPlayTask implements Runnable {
    final TXFFPlayer player;

    StopPlayTask(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.stopInternal();
    }
}
