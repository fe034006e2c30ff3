/*
 * Runnable that tears its player down on the handler thread while holding the player's lock, then
 * wakes the waiting stop.
 */
package com.tencent.rtmp.video;

final class ReleaseTask implements Runnable {
    final GpuVideoPlayer owner;

    ReleaseTask(GpuVideoPlayer gpuVideoPlayer) {
        this.owner = gpuVideoPlayer;
    }

    @Override
    public final void run() {
        synchronized (this.owner.lock) {
            this.owner.releaseResources();
            this.owner.lock.notify();
        }
    }
}
