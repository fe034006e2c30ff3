/*
 * Captures an OperationCallBack with an error code and description, so the error can be delivered
 * later by whatever runs this Runnable.
 */
package com.tencent;

final class ConversationCallbackErrorRunnable implements Runnable {
    private TIMConversation.OperationCallBack callback;
    private int code;
    private String desc;

    ConversationCallbackErrorRunnable(TIMConversation.OperationCallBack callback, int code, String desc) {
        this.callback = callback;
        this.code = code;
        this.desc = desc;
    }

    @Override
    public final void run() {
        this.callback.onError(this.code, this.desc);
    }
}
