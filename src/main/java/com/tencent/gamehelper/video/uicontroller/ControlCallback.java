package com.tencent.gamehelper.video.uicontroller;

import com.tencent.gamehelper.model.MsgInfo;

/**
 * What the player view tells its current layout: playback started, paused, resumed or released,
 * and chat messages to show as danmaku. Every method is optional.
 */
public interface ControlCallback {
    ControlCallback NONE = new ControlCallback() {
    };

    default void onStart() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onRelease() {
    }

    default void onMessage(MsgInfo msg, int type) {
    }

    default void addDanmu(MsgInfo msg, int type) {
        onMessage(msg, type);
    }
}
