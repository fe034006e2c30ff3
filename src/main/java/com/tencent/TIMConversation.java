package com.tencent;

import com.tencent.imcore.ICallback;
import com.tencent.imcore.IMCore;
import com.tencent.imcore.MsgVec;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation of the signed-in user with one user, a group, or the system: it sends messages,
 * reads the history, and keeps the unread count.
 */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer == null ? "" : peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    int coreType() {
        switch (ConversationTypeSwitchMap.caseOfType[type.ordinal()]) {
            case 2:
                return IMCore.CONV_C2C;
            case 3:
                return IMCore.CONV_GROUP;
            case 4:
                return IMCore.CONV_SYSTEM;
            default:
                return IMCore.CONV_INVALID;
        }
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        IMCore.get().sendMessage(coreType(), peer, msg.msg,
                new SendMessageReportCallback(this, msg, callback, new QualityReportHelper("sendMsg")));
    }

    /** The {@code count} messages before {@code lastMsg} (or the latest), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        IMCore.get().getMessages(coreType(), peer, count, lastMsg == null ? null : lastMsg.msg,
                new MessageListCallBackWrapper(this, callback));
    }

    /** As getMessage, from what the device keeps (the core here keeps both). */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        IMCore.get().getMessages(coreType(), peer, count, lastMsg == null ? null : lastMsg.msg,
                new MessageListCallBackWrapper(this, callback));
    }

    public long getUnreadMessageNum() {
        return IMCore.get().getUnreadCount(coreType(), peer);
    }

    public void setReadMessage() {
        IMCore.get().setRead(coreType(), peer);
    }

    public void setReadMessage(TIMCallBack callback) {
        ResultCallBack cb = new ResultCallBack(callback);
        IMCore.get().setRead(coreType(), peer);
        cb.done();
    }

    public void deleteLocalMessage(TIMCallBack callback) {
        IMCore.get().deleteLocalMessages(coreType(), peer, new ConversationCallBackWrapper(this, callback));
    }

    /** Takes the core's answer to an operation on the conversation to the caller on the main thread. */
    abstract class OperationCallBack extends MainThreadAction {
        OperationCallBack(TIMCallBack callback) {
            super(callback);
        }

        Runnable success() {
            return new ConversationCallbackSuccessRunnable(this);
        }

        Runnable failure(int code, String desc) {
            return new ConversationCallbackErrorRunnable(this, code, desc);
        }
    }

    /** As OperationCallBack, passing the outcome on unchanged. */
    class ResultCallBack extends MainThreadAction {
        ResultCallBack(TIMCallBack callback) {
            super(callback);
        }

        Runnable success() {
            return new ConversationSuccessRunnable(this);
        }

        Runnable failure(int code, String desc) {
            return new ConversationErrorRunnable(this, code, desc);
        }
    }

    /** Turns the core's messages into TIMMessages for the caller, on the main thread. */
    class MessageListCallBack extends MainThreadCallBack<MsgVec, List<TIMMessage>, List<TIMMessage>> {
        @SuppressWarnings("unchecked")
        MessageListCallBack(TIMValueCallBack callback) {
            super(callback);
        }

        List<TIMMessage> value(MsgVec vec) {
            ArrayList<TIMMessage> msgs = new ArrayList<TIMMessage>();
            for (int i = 0; i < vec.size(); i++) {
                msgs.add(new TIMMessage(vec.get(i)));
            }
            return msgs;
        }

        Runnable success(List<TIMMessage> msgs) {
            return new ConversationListSuccessRunnable(this, (ArrayList<TIMMessage>) msgs);
        }

        Runnable failure(int code, String desc) {
            return new ConversationValueErrorRunnable(this, code, desc);
        }
    }

    /** Reports the outcome of a send and hands the sent message to the caller on the main thread. */
    class SendMessageCallBack extends ICallback {
        protected TIMMessage message;
        protected TIMValueCallBack<TIMMessage> callback;
        protected QualityReportHelper reportHelper;

        SendMessageCallBack(TIMMessage message, TIMValueCallBack<TIMMessage> callback, QualityReportHelper reportHelper) {
            this.message = message;
            this.callback = callback;
            this.reportHelper = reportHelper;
        }

        @Override
        public void done() {
            reportHelper.init(0, "");
            reportHelper.report();
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationMessageSuccessRunnable(this));
            }
        }

        @Override
        public void fail(int code, String desc) {
            reportHelper.init(code, desc);
            reportHelper.report();
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationMessageErrorRunnable(this, code, desc));
            }
        }
    }
}
