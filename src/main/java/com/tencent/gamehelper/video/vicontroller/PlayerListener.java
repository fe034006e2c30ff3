package com.tencent.gamehelper.video.vicontroller;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;

/**
 * Playback events. TvkVideoManager posts onPreparing and onError to its handler. It calls
 * onCompletion, onSeekComplete and onNetVideoInfo directly on the thread the player delivers them
 * on.
 */
public interface PlayerListener {

    void onPreparing();

    void onQualityChanged(String msg);

    void onNetVideoInfo(TVK_NetVideoInfo netVideoInfo);

    void onError(int type);

    void onCompletion();

    void onSeekComplete();

    void onStop();

    /**
     * No-op default so callers never need a null check.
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
