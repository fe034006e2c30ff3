package com.tencent;

import com.tencent.imcore.ICallback;
import com.tencent.imcore.IMCore;
import com.tencent.imcore.IValueCallback;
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
        switch (ConversationTypeSwitchMap.$SwitchMap$com$tencent$TIMConversationType[type.ordinal()]) {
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
                new ValueCallBackWrapper1(this, callback));
    }

    /** As getMessage, from what the device keeps (the core here keeps both). */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callback) {
        IMCore.get().getMessages(coreType(), peer, count, lastMsg == null ? null : lastMsg.msg,
                new ValueCallBackWrapper2(this, callback));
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
    abstract class OperationCallBack extends ICallback {
        protected TIMCallBack callback;

        OperationCallBack(TIMCallBack callback) {
            this.callback = callback;
        }

        public abstract void onSuccess();

        public abstract void onError(int code, String desc);

        @Override
        public void done() {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationCallbackSuccessRunnable(this));
            }
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationCallbackErrorRunnable(this, code, desc));
            }
        }
    }

    /** As OperationCallBack, passing the outcome on unchanged. */
    class ResultCallBack extends ICallback {
        protected TIMCallBack callback;

        ResultCallBack(TIMCallBack callback) {
            this.callback = callback;
        }

        public void onSuccess() {
            callback.onSuccess();
        }

        public void onError(int code, String desc) {
            callback.onError(code, desc);
        }

        @Override
        public void done() {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationSuccessRunnable(this));
            }
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationErrorRunnable(this, code, desc));
            }
        }
    }

    /** Turns the core's messages into TIMMessages for the caller, on the main thread. */
    class MessageListCallBack extends IValueCallback<MsgVec> {
        protected TIMValueCallBack<List<TIMMessage>> callback;

        @SuppressWarnings("unchecked")
        MessageListCallBack(TIMValueCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void done(MsgVec vec) {
            if (callback == null) {
                return;
            }
            ArrayList<TIMMessage> msgs = new ArrayList<TIMMessage>();
            for (int i = 0; i < vec.size(); i++) {
                msgs.add(new TIMMessage(vec.get(i)));
            }
            if (msgs.isEmpty()) {
                IMMsfCoreProxy.mainHandler.post(new ConversationListSuccessRunnable2(this, msgs));
            } else {
                IMMsfCoreProxy.mainHandler.post(new ConversationListSuccessRunnable1(this, msgs));
            }
        }

        @Override
        public void fail(int code, String desc) {
            if (callback != null) {
                IMMsfCoreProxy.mainHandler.post(new ConversationValueErrorRunnable(this, code, desc));
            }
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
