package com.tencent;

/**
 * Defers a message-list failure, delivering the captured code and description to the callback held
 * inside the wrapper.
 */
final class ConversationValueErrorRunnable implements Runnable {
    private TIMConversation.MessageListCallBack callback;
    private int code;
    private String desc;

    ConversationValueErrorRunnable(TIMConversation.MessageListCallBack _callback, int _code, String _desc) {
        this.callback = _callback;
        this.code = _code;
        this.desc = _desc;
    }

    @Override
    public final void run() {
        this.callback.callback.onError(this.code, this.desc);
    }
}
