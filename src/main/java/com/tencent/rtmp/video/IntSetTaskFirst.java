package com.tencent.rtmp.video;

/**
 * Captures a rotation value so applyRotation can be queued as a task.
 */
final class IntSetTaskFirst implements Runnable {

    final FrameDrawer target;
    final int index;


    IntSetTaskFirst(FrameDrawer view, int param) {
        this.target = view;
        this.index = param;
    }


    @Override
    public final void run() {
        this.target.applyRotation(this.index);
    }


}
