package com.tencent.gamehelper.video;

/**
 * A text value from the player, such as a danmaku line the user typed.
 */
public interface StringCallback {
    StringCallback NONE = new StringCallback() {
        @Override
        public void onValue(String value) {
        }
    };

    void onValue(String value);
}
