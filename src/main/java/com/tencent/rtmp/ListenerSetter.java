/*
 * Sets the LivePusher's pushListener when run, so the swap happens on whichever thread or handler
 * executes this runnable.
 */
package com.tencent.rtmp;

final class ListenerSetter implements Runnable {
    final ITXLivePushListener listener;
    final LivePusher owner;

    ListenerSetter(LivePusher livePusher, ITXLivePushListener iTXLivePushListener) {
        this.owner = livePusher;
        this.listener = iTXLivePushListener;
    }

    @Override
    public final void run() {
        this.owner.pushListener = this.listener;
    }
}
