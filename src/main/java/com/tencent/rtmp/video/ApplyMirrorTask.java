package com.tencent.rtmp.video;

/**
 * Captures a mirror value so applyMirror can be queued as a task.
 */
final class ApplyMirrorTask implements Runnable {

    final FrameDrawer target;
    final int mirror;


    ApplyMirrorTask(FrameDrawer target, int mirror) {
        this.target = target;
        this.mirror = mirror;
    }


    @Override
    public final void run() {
        this.target.applyMirror(this.mirror);
    }


}
