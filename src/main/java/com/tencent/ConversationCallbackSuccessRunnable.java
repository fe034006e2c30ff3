package com.tencent;

/**
 * Defers an operation success so it can be posted and run on another thread.
 */
final class ConversationCallbackSuccessRunnable implements Runnable {
    private TIMConversation.OperationCallBack callback;

    ConversationCallbackSuccessRunnable(TIMConversation.OperationCallBack _callback) {
        this.callback = _callback;
    }

    @Override
    public final void run() {
        this.callback.onSuccess();
    }
}
