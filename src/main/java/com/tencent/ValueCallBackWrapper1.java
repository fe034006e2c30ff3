package com.tencent;

final class ValueCallBackWrapper1 extends TIMConversation.MessageListCallBack {
    /**
     * Adds no behaviour of its own; everything comes from the inherited message-list callback.
     */
    ValueCallBackWrapper1(TIMConversation conversation, TIMValueCallBack _callback) {
      conversation.super(_callback);
  }
}
