package com.tencent.gamehelper.video;

/**
 * What the player view tells its host: full screen entered or left, live paused or resumed,
 * playback state, and the live room's chat and schedule notices. Every method is optional.
 */
public interface PlayerCallback {
    PlayerCallback NONE = new PlayerCallback() {
    };

    default void onEnterFullScreen() {
    }

    default void onExitFullScreen() {
    }

    default void onLivePause() {
    }

    default void onLiveResume() {
    }

    default void onVideoEvent() {
    }

    default void onPlay() {
    }

    default void onPause() {
    }

    default void onComplete() {
    }

    default void onPlayStart() {
    }

    default void onPlayPause() {
    }

    default void onPlayComplete() {
    }

    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    default void onVideoComplete() {
    }

    default void onVideoPause() {
    }

    default void onVideoError() {
    }

    default void onCountNewMsgs() {
    }

    default void onCountHistoryMsgs() {
    }

    default void onPlayNext() {
    }

    default void onRestart() {
    }

    default void onClear() {
    }
}
