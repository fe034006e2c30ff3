/*
 * Runs on the player's main-looper handler. It adds the CPU usage string to the net status Bundle
 * and, with hardware decoding on and an RTMP or FLV play type, replaces the reported video size
 * with StreamInfo's values where they are positive. The same Bundle is then passed to the
 * listener.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;

import com.tencent.rtmp.StreamInfo;
import com.tencent.rtmp.TXLivePlayer;

final class NetStatusTask implements Runnable {
    final BasePlayer player;
    final Bundle params;

    NetStatusTask(BasePlayer player, Bundle params) {
        this.player = player;
        this.params = params;
    }

    @Override
    public final void run() {
        params.putString("CPU_USAGE", player.mVcSystemInfo.getCpuUsageInfo());
        if (player.mEnableHWDec && (player.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_RTMP || player.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV || player.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV)) {
            int videoWidth = params.getInt("VIDEO_WIDTH");
            int videoHeight = params.getInt("VIDEO_HEIGHT");
            StreamInfo.VideoSize video_size = StreamInfo.getVideoSize(player.mPlayUrl);
            if (video_size != null) {
                // Each dimension is replaced on its own: a reported 0x0 with StreamInfo at 1280x0
                // becomes 1280x0.
                if (video_size.width > 0) {
                    videoWidth = video_size.width;
                }
                if (video_size.height > 0) {
                    videoHeight = video_size.height;
                }
            }
            params.putInt("VIDEO_WIDTH", videoWidth);
            params.putInt("VIDEO_HEIGHT", videoHeight);
        }

        if (player.mListener != null) {
            player.mListener.onNetStatus(params);
        }
    }
}
