package com.tencent;

final class ValueCallBackWrapper2 extends TIMConversation.MessageListCallBack {
    /**
     * Adds no behaviour of its own; everything comes from the inherited message-list callback.
     */
    ValueCallBackWrapper2(TIMConversation conversation, TIMValueCallBack _callback) {
      conversation.super(_callback);
  }
}
