package com.tencent.gamehelper.video;

import android.os.Bundle;

/**
 * Hears player events handed on by VideoEventDispatcher, e.g. the full-screen player's position
 * when it closes (EVENT_POSITION).
 */
public interface PlayerEventListener {
    void onPlayerEvent(int event, int param, Bundle data);
}
