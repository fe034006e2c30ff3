package com.tencent.gamehelper.video.uicontroller;

import com.tencent.gamehelper.netscene.OnNetEndListener;

/**
 * What a player layout asks of the player view: close, back, full screen in and out, share, and a
 * fresh play url. Every method is optional.
 */
public interface LayoutCallback {
    LayoutCallback EMPTY = new LayoutCallback() {
    };

    LayoutCallback DEFAULT = EMPTY;

    default void onClose() {
    }

    default void onBack() {
    }

    default void onBackSmall() {
    }

    default void onFullScreen() {
        onEnterFullScreen();
    }

    default void onEnterFullScreen() {
    }

    default void onExitFullScreen() {
    }

    default void onShare() {
    }

    default void requestPlayUrl(OnNetEndListener listener) {
    }

    default void refreshUrl(OnNetEndListener listener) {
        requestPlayUrl(listener);
    }
}
