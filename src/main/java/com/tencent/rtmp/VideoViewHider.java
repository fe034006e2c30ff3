/*
 * Clears the render view's surface state and then hides it; as a Runnable, it takes effect on
 * whichever thread or handler executes it.
 */
package com.tencent.rtmp;

import android.view.View;

import com.tencent.rtmp.video.BeautyCameraView;

final class VideoViewHider implements Runnable {
    final LivePusher owner;
    final BeautyCameraView renderView;

    VideoViewHider(LivePusher livePusher, BeautyCameraView beautyCameraView) {
        this.owner = livePusher;
        this.renderView = beautyCameraView;
    }

    @Override
    public final void run() {
        this.renderView.resetSurfaceState();
        // View.INVISIBLE keeps the view's layout space.
        this.renderView.setVisibility(View.INVISIBLE);
    }
}
