/*
 * Runnable that makes a FrameDrawer's view invisible when run, but only if the view exists and the
 * hide flag is true.
 */
package com.tencent.rtmp.video;

import android.view.View;

final class HideViewTask implements Runnable {

    final FrameDrawer target;
    final boolean hide;


    HideViewTask(FrameDrawer target, boolean hide) {
        this.target = target;
        this.hide = hide;
    }


    @Override
    public final void run() {
        if (this.target.view != null && this.hide) {
            this.target.view.setVisibility(View.INVISIBLE);
        }
    }


}
