/*
 * Receives player status for a notice overlay. The defaults route events onto a few hooks: onReady
 * hides the notice, onError shows the loading-error notice, and onNotice(String) shows a text
 * notice. An implementer can therefore override just onNotice(int, String) and hideNotice.
 */
package com.tencent.gamehelper.video.vicontroller;

import com.tencent.gamehelper.video.ConfigVideo;

public interface NoticeListener {

    default void onReady() { hideNotice(); }

    default void onError(int type, String msg) { onNotice(ConfigVideo.VC_NOTICE_LOADING_ERROR, msg); }

    default void onMessage(String msg) { }

    default void onFinish() { }

    default void onNotice(String msg) { onNotice(ConfigVideo.VC_NOTICE_TEXT, msg); }

    /** State 0 text, 1 non-Wi-Fi warning, 2 loading error, 3 network error. */
    default void onNotice(int state, String msg) { }

    default void hideNotice() { }

    default void onAction(String id) { }

    default void onVideoEvent() { }

    /**
     * Every call on EMPTY does nothing. It stands in until a real listener is set.
     */
    NoticeListener EMPTY = new NoticeListener() {
        @Override
        public void onReady() {

        }

        @Override
        public void onError(int type, String msg) {

        }

        @Override
        public void onMessage(String msg) {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onNotice(String msg) {

        }
    };
}
