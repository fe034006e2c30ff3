package com.tencent.rtmp.player;

/**
 * Runs a start on the player's message thread.
 */
final class StartPlayTask implements Runnable {
    final TXFFPlayer player;
    final String url;

    StartPlayTask(TXFFPlayer player, String url) {
        this.player = player;
        this.url = url;
    }

    @Override
    public final void run() {
        this.player.startInternal(this.url);
    }
}
