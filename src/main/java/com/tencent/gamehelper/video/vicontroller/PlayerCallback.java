package com.tencent.gamehelper.video.vicontroller;

/**
 * Playback state changes that VideoController reports to its observer (a layout). Every method
 * is optional.
 */
public interface PlayerCallback {
    PlayerCallback EMPTY = new PlayerCallback() {
    };

    default void onStart() {
    }

    default void onPlay() {
    }

    default void onPlaying() {
    }

    default void onPause() {
    }

    default void onPaused() {
    }

    default void onResume() {
    }

    default void onResumed() {
    }

    default void onRestart() {
    }

    default void onStop() {
    }

    default void onStopped() {
    }

    default void onRelease() {
    }

    default void onBuffering() {
    }

    default void onComplete() {
    }

    default void onCompleted() {
    }

    default void onConfigChanged() {
    }
}
