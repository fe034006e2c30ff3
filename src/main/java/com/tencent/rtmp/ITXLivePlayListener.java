package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Receives a player's events (TXLiveConstants.PLAY_*) and its periodic network status.
 */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
