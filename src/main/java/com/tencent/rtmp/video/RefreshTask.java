/*
 * Runnable that re-applies a FrameDrawer's stored width and height, then rotation, then mirror
 * setting to its view, reading the drawer's fields at run time.
 */
package com.tencent.rtmp.video;

final class RefreshTask implements Runnable {

    final FrameDrawer target;


    RefreshTask(FrameDrawer target) {
        this.target = target;
    }


    @Override
    public final void run() {
        FrameDrawer.layoutView(this.target, this.target.width, this.target.height);
        this.target.applyRotation(this.target.rotation);
        this.target.applyMirror(this.target.mirror);
    }


}
