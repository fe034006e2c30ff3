package com.tencent;

/**
 * Defers a send failure, capturing the code and description when constructed and delivering them
 * to the callback held inside the send wrapper.
 */
final class ConversationMessageErrorRunnable implements Runnable {
    private TIMConversation.SendMessageCallBack callback;
    private int code;
    private String desc;

    ConversationMessageErrorRunnable(TIMConversation.SendMessageCallBack _callback, int _code, String _desc) {
        this.callback = _callback;
        this.code = _code;
        this.desc = _desc;
    }

    @Override
    public final void run() {
        this.callback.callback.onError(this.code, this.desc);
    }
}
