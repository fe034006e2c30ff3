/*
 * Runnable that makes a FrameDrawer's view visible when run; it does nothing if the drawer has no
 * view.
 */
package com.tencent.rtmp.video;

import android.view.View;

final class ShowViewTask implements Runnable {

    final FrameDrawer target;


    ShowViewTask(FrameDrawer target) {
        this.target = target;
    }


    @Override
    public final void run() {
        if (this.target.view != null) {
            this.target.view.setVisibility(View.VISIBLE);
        }
    }


}
