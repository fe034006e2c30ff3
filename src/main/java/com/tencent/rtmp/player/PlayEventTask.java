/*
 * Applies a native play event to the player on the main thread before forwarding it. 2003 attaches
 * the render texture. 2009 passes EVT_PARAM1 and EVT_PARAM2 (default 0) to the render as the video
 * size. 2106 and 2108 are handled here and never reach the listener.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;

final class PlayEventTask implements Runnable {
    final BasePlayer player;
    final int eventCode;
    final Bundle eventParams;

    PlayEventTask(BasePlayer player, int eventCode, Bundle eventParams) {
        this.player = player;
        this.eventCode = eventCode;
        this.eventParams = eventParams;
    }

    @Override
    public final void run() {
        if (eventCode == 2003 && player.mVideoRender != null) {
            player.mVideoRender.attachTexture();

        }
        if (eventCode == 2009 && player.mVideoRender != null) {
            int width = eventParams.getInt("EVT_PARAM1", 0);
            int height = eventParams.getInt("EVT_PARAM2", 0);
            player.mVideoRender.setVideoSize(width, height);
        }
        if (eventCode == 2106 || eventCode == 2108) {
            // 播放中收到硬解启动异常消息，自动切换软解
            player.stop();
            player.setHWDec(false);
            player.start(player.mPlayUrl, player.mQuicChannel);
        } else {
            if (player.mRecording && player.mVideoRecord != null) {
                // Goes through stopRecord so the recorder is finalized and cleared before the
                // listener sees the event.
                if (eventCode == -2301 || eventCode == 2103) {
                    player.stopRecord();
                }
            }
            if (player.mListener != null) {
                if (eventCode == -2301) {
                    // mIsPlaying is cleared for -2301 only when a listener is set.
                    player.mIsPlaying = false;
                }
                player.mListener.onPlayEvent(eventCode, eventParams);
            }
        }
    }
}
