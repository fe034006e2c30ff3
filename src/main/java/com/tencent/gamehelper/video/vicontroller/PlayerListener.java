/*
 * Receives playback events from the video manager. Several defaults forward to a narrower hook:
 * onPreparing goes through onLoading to onBuffering, and the String quality change goes to the
 * no-argument one. onNetVideoInfo goes to onInfoReady, and onSeekComplete() becomes
 * onSeekComplete(0). Implementers override whichever level they need.
 */
package com.tencent.gamehelper.video.vicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

public interface PlayerListener {

    default void onPreparing() { onLoading(); }

    default void onQualityChanged(String msg) { onQualityChanged(); }

    default void onNetVideoInfo(TVK_NetVideoInfo netVideoInfo) { onInfoReady(netVideoInfo); }

    default void onError(int type) { }

    default void onCompletion() { }

    default void onSeekComplete() { onSeekComplete(0); }

    default void onStop() { }

    default void onPrepared() { }

    default void onLoading() { onBuffering(); }

    default void onBuffering() { }

    default void onQualityChanged() { }

    default void onInfoReady(TVK_NetVideoInfo info) { }

    default void onSeekComplete(int result) { }

    default void onUrlReady(String url) { }

    default void onRelease() { }

    /**
     * Every method on EMPTY does nothing, including the forwarding defaults it overrides with
     * empty bodies.
     */
    PlayerListener EMPTY = new PlayerListener() {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onCompletion() {
        }

        @Override
        public void onError(int type) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onNetVideoInfo(TVK_NetVideoInfo netVideoInfo) {
        }

        @Override
        public void onQualityChanged(String msg) {
        }

        @Override
        public void onStop() {
        }
    };
}
