/*
 * Wraps TXFFPlayer.resumeInternal in a Runnable, so the resume runs on whichever thread executes
 * it.
 */
package com.tencent.rtmp.player;

final class ResumeRunnable implements Runnable {
    final TXFFPlayer player;

    ResumeRunnable(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.resumeInternal();
    }
}
