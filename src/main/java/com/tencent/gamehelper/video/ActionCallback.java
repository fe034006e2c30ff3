package com.tencent.gamehelper.video;

/**
 * A user action on the player that carries no value, such as back or share.
 */
public interface ActionCallback {
    ActionCallback NONE = new ActionCallback() {
        @Override
        public void onAction() {
        }
    };

    void onAction();
}
