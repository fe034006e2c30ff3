/*
 * Defers TXFFPlayer.seekInternal to whichever thread runs it, passing the position captured when
 * the Runnable was built.
 */
package com.tencent.rtmp.player;

final class SeekRunnable implements Runnable {
    final TXFFPlayer player;
    final long position;

    SeekRunnable(TXFFPlayer player, long position) {
        this.player = player;
        this.position = position;
    }

    @Override
    public final void run() {
        this.player.seekInternal(this.position);
    }
}
