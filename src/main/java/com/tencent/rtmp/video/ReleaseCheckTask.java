/*
 * Releases the host's projection only when the host's task list is empty.
 */
package com.tencent.rtmp.video;

final class ReleaseCheckTask implements Runnable {

    final ScreenCaptureManager host;


    ReleaseCheckTask(ScreenCaptureManager parent) {
        this.host = parent;
    }


    @Override
    public final void run() {
        // Holding the host's monitor keeps the size check and the release together against other
        // code synchronized on the host.
        synchronized (this.host) {
            if (this.host.tasks.size() == 0) {
                this.host.releaseProjection();
            }
        }
    }


}
