/*
 * Wraps TXFFPlayer.pauseInternal in a Runnable, so the pause runs on whichever thread executes it.
 */
package com.tencent.rtmp.player;

final class PauseRunnable implements Runnable {
    final TXFFPlayer player;

    PauseRunnable(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.pauseInternal();
    }
}
