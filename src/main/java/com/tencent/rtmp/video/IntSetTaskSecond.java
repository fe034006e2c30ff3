package com.tencent.rtmp.video;

/**
 * Captures a mirror value so applyMirror can be queued as a task.
 */
final class IntSetTaskSecond implements Runnable {

    final FrameDrawer target;
    final int index;


    IntSetTaskSecond(FrameDrawer view, int param) {
        this.target = view;
        this.index = param;
    }


    @Override
    public final void run() {
        this.target.applyMirror(this.index);
    }


}
