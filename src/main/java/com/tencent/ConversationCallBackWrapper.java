package com.tencent;

/**
 * Relays operation results straight to the wrapped callback, passing error codes and descriptions
 * through unchanged.
 */
final class ConversationCallBackWrapper extends TIMConversation.OperationCallBack {
    ConversationCallBackWrapper(TIMConversation conversation, TIMCallBack _callback) {
      conversation.super(_callback);
  }

    @Override
    public final void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public final void onError(int code, String desc) {
        callback.onError(code, desc);
    }
}
