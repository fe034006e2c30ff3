package com.tencent;

import android.content.Context;

import com.tencent.imcore.IMCore;
import com.tencent.imcore.IMsgNotifyCallback;
import com.tencent.imcore.MsgVec;
import com.tencent.imcore.StrVec;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.QLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: sign-in and sign-out, the signed-in user's conversations, new-message
 * listeners, sending one message to several users, and user status.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private Context context;

    private TIMManager() {
        IMCore.get().addMessageListener(new IMsgNotifyCallback() {
            @Override
            public void onNewMessages(MsgVec vec) {
                final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
                for (int i = 0; i < vec.size(); i++) {
                    msgs.add(new TIMMessage(vec.get(i)));
                }
                IMMsfCoreProxy.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (TIMMessageListener l : listeners) {
                            if (l.onNewMessages(msgs)) {
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        QLog.i("imsdk.TIMManager", 1, "init");
    }

    /** Signs the user in with the signature the app's server issued, then opens the user's storage. */
    public void login(final String identifier, String userSig, final TIMCallBack callback) {
        IMCore.get().login(identifier, userSig, new CallbackWrapper(callback) {
            @Override
            public void onSuccess() {
                QLog.i("imsdk.TIMManager", 1, "login succ: " + identifier);
                IMCore.get().initStorage(identifier, new StorageInitCallbackAdapter(TIMManager.this, callback));
            }

            @Override
            public void onError(int code, String desc) {
                QLog.e("imsdk.TIMManager", 1, "login failed|code: " + code + " desc: " + desc);
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        IMCore.get().logout(new CallbackWrapper(callback) {
            @Override
            public void onSuccess() {
                IMCoreWrapper.get().setReady(false);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public String getLoginUser() {
        return IMCore.get().getLoginUser();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** The signed-in user's conversations, the one with the latest message first. */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        StrVec keys = IMCore.get().getConversations();
        TIMConversationType[] types = TIMConversationType.values();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            int sep = key.indexOf(':');
            list.add(new TIMConversation(types[Integer.parseInt(key.substring(0, sep))], key.substring(sep + 1)));
        }
        return list;
    }

    public long getConversationCount() {
        return IMCore.get().getConversations().size();
    }

    public TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> list = getConversionList();
        return index >= 0 && index < list.size() ? list.get((int) index) : null;
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        return IMCore.get().deleteConversation(new TIMConversation(type, peer).coreType(), peer);
    }

    public void sendMessageToMultiUsers(List<String> users, TIMMessage msg, TIMSendMsgToMultiUserCallback callback) {
        IMCore.get().sendToUsers(strVec(users), msg.msg, new MultiUserSendCallbackAdapter(this, callback));
    }

    public void getUserStatus(List<String> users, TIMValueCallBack<List<TIMUserDefinedStatus>> callback) {
        IMCore.get().getUserStatus(strVec(users), new UserStatusCallback(this, callback));
    }

    /** The core's list of the given ids (empty for none). */
    static StrVec strVec(List<String> list) {
        StrVec vec = new StrVec();
        if (list != null) {
            for (String s : list) {
                vec.add(s);
            }
        }
        return vec;
    }

    public void setUserDefinedStatus(String status, TIMCallBack callback) {
        IMCore.get().setUserDefinedStatus(status, new SetUserDefStatusCallback(this, callback));
    }
}
