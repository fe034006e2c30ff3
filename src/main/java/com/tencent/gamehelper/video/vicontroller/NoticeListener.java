package com.tencent.gamehelper.video.vicontroller;

/**
 * Status messages for the UI. EMPTY lets holders call it without null checks.
 */
public interface NoticeListener {

    void onReady();

    void onError(int type, String msg);

    void onMessage(String msg);

    void onFinish();

    void onNotice(String msg);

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
