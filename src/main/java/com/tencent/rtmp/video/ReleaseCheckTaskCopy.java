/*
 * Releases the host's projection once its task list is empty.
 */
package com.tencent.rtmp.video;

final class ReleaseCheckTaskCopy implements Runnable {

    final ScreenCaptureManager host;


    ReleaseCheckTaskCopy(ScreenCaptureManager ref) {
        this.host = ref;
    }


    @Override
    public final void run() {
        // The emptiness check and the release run under the host's lock, so other code
        // synchronized on the host cannot interleave between them.
        synchronized (this.host) {
            if (this.host.tasks.size() == 0) {
                this.host.releaseProjection();
            }
        }
    }


}
