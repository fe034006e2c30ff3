/*
 * Captures a TIMConversation.ResultCallBack with an error code and description, and reports that
 * error to it each time run is called.
 */
package com.tencent;

final class ConversationErrorRunnable implements Runnable {
    private TIMConversation.ResultCallBack callback;
    private int code;
    private String desc;

    ConversationErrorRunnable(TIMConversation.ResultCallBack callback, int code, String desc) {
        this.callback = callback;
        this.code = code;
        this.desc = desc;
    }

    @Override
    public final void run() {
        this.callback.onError(this.code, this.desc);
    }
}
