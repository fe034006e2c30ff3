package com.tencent;

import com.tencent.imsdk.util.QualityReportHelper;

final class SendMessageReportCallback extends TIMConversation.SendMessageCallBack {
    SendMessageReportCallback(TIMConversation conversation, TIMMessage _message, TIMValueCallBack<TIMMessage> _callback, QualityReportHelper _reportHelper) {
      // Binds the callback to the given conversation's inner-class instance and forwards the
      // message, callback and report helper unchanged.
      conversation.super(_message, _callback, _reportHelper);
  }
}
