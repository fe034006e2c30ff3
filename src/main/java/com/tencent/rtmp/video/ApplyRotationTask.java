package com.tencent.rtmp.video;

/**
 * Captures a rotation value so applyRotation can be queued as a task.
 */
final class ApplyRotationTask implements Runnable {

    final FrameDrawer target;
    final int rotation;


    ApplyRotationTask(FrameDrawer target, int rotation) {
        this.target = target;
        this.rotation = rotation;
    }


    @Override
    public final void run() {
        this.target.applyRotation(this.rotation);
    }


}
