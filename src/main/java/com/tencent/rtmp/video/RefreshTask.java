package com.tencent.rtmp.video;

final class RefreshTask implements Runnable {

    final PlayerView target;


    RefreshTask(PlayerView view) {
        this.target = view;
    }


    @Override
    public final void run() {
        // Reapplies size, then rotation, then mirror from the view's stored fields.
        PlayerView.layoutView(this.target, this.target.width, this.target.height);
        this.target.applyRotation(this.target.rotation);
        this.target.applyMirror(this.target.mirror);
    }


}
