/*
 * Builds a Surface over the player's current SurfaceTexture and hands it to
 * native_setVideoSurface. Any earlier Surface is released first, so only the new one stays
 * referenced by the player.
 */
package com.tencent.rtmp.player;

import android.util.Log;
import android.view.Surface;

final class VideoSurfaceRunnable implements Runnable {
    final TXFFPlayer player;

    VideoSurfaceRunnable(TXFFPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        Log.w("TXFFPlayer", "vrender: surface texture ready for mediacodec :" + this.player.mSurfaceTexture);
        if (this.player.mTextureSurface != null)
            this.player.mTextureSurface.release();
        this.player.mTextureSurface = new Surface(this.player.mSurfaceTexture);
        this.player.native_setVideoSurface(this.player.mTextureSurface);
    }
}
