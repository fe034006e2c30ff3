/*
 * Tears down the filter's video player and texture and turns green screen off. This happens only
 * if the player given to this task is still the filter's mVideoPlayer, so a stale task whose
 * player was replaced does nothing.
 */
package com.tencent.rtmp.video;

final class ReleasePlayerTask
        implements Runnable
{
    final BeautyFilterCallback callback;
    final Object player;

    ReleasePlayerTask(BeautyFilterCallback callback, Object player)
    {
        this.callback = callback;
        this.player = player;
    }

    public final void run()
    {
        if (this.player.equals(this.callback.filter.mVideoPlayer))
        {
            this.callback.filter.destroyPlayer();
            this.callback.filter.destoryTexture();
            this.callback.filter.mEnableGreenScreen = false;
        }
    }
}
