/*
 * Runs a task, then notifies releaseLock to wake the thread waiting in releaseOnRenderThread for
 * that task.
 */
package com.tencent.rtmp.video;

final class SyncRunnable implements Runnable {
    final Runnable task;
    final GLRenderer renderer;

    SyncRunnable(GLRenderer renderer, Runnable task) {
        this.renderer = renderer;
        this.task = task;
    }

    public final void run() {
        task.run();
        synchronized (renderer.releaseLock) {
            renderer.releaseLock.notify();
        }
    }
}
