package com.tencent;

/**
 * Defers an operation failure, capturing the code and description when constructed and delivering
 * them to the callback later.
 */
final class ConversationCallbackErrorRunnable implements Runnable {
    private TIMConversation.OperationCallBack callback;
    private int code;
    private String desc;

    ConversationCallbackErrorRunnable(TIMConversation.OperationCallBack _callback, int _code, String _desc) {
        this.callback = _callback;
        this.code = _code;
        this.desc = _desc;
    }

    @Override
    public final void run() {
        this.callback.onError(this.code, this.desc);
    }
}
