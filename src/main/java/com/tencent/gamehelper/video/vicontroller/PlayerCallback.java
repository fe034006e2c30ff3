package com.tencent.gamehelper.video.vicontroller;

/**
 * Playback state changes that VideoController reports to its observer (a layout). Every method
 * is optional; the controller calls onStart, onPause, onResume and onStop, which a layout may
 * take as onPlay/onPlaying, onPaused, onResumed and onStopped.
 */
public interface PlayerCallback {
    PlayerCallback EMPTY = new PlayerCallback() {
    };

    default void onStart() {
        onPlay();
    }

    default void onPlay() {
        onPlaying();
    }

    default void onPlaying() {
    }

    default void onPause() {
        onPaused();
    }

    default void onPaused() {
    }

    default void onResume() {
        onResumed();
    }

    default void onResumed() {
    }

    default void onRestart() {
    }

    default void onStop() {
        onStopped();
    }

    default void onStopped() {
    }

    default void onRelease() {
    }

    default void onBuffering() {
    }

    default void onComplete() {
        onCompleted();
    }

    default void onCompleted() {
    }

    default void onConfigChanged() {
    }
}
