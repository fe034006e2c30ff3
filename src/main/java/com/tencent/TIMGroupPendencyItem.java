package com.tencent;

import com.tencent.imcore.GroupPendencyItem;
import com.tencent.imcore.IMCore;

/**
 * A request to join a group: the group, who asks, who answers, the words sent, when, and whether
 * it was answered (0 open, 1 accepted, 2 refused). The group's owner accepts or refuses it here.
 */
public class TIMGroupPendencyItem {
    private final String groupId;
    private final String fromUser;
    private final String toUser;
    private final String requestMsg;
    private final long addTime;
    private final long handledStatus;

    TIMGroupPendencyItem(GroupPendencyItem item) {
        this.groupId = item.getString("groupId");
        this.fromUser = item.getString("fromUser");
        this.toUser = item.getString("toUser");
        this.requestMsg = item.getString("requestMsg");
        this.addTime = item.getLong("time");
        this.handledStatus = item.getLong("handled");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getToUser() {
        return toUser;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getHandledStatus() {
        return handledStatus;
    }

    public void accept(String msg, TIMCallBack callback) {
        IMCore.get().handleJoinRequest(groupId, fromUser, true, msg, new PendencyItemVoidCallbackAdapter(this, callback));
    }

    public void refuse(String msg, TIMCallBack callback) {
        IMCore.get().handleJoinRequest(groupId, fromUser, false, msg, new PendencyItemVoidCallbackAdapter(this, callback));
    }

    /** Takes the core's answer to accept or refuse to the caller on the main thread. */
    abstract class PendencyOpCallback extends MainThreadAction {
        PendencyOpCallback(TIMCallBack callback) {
            super(callback);
        }

        Runnable success() {
            return new PendencyItemSuccessTask(this);
        }

        Runnable failure(int code, String desc) {
            return new PendencyItemFailTask(this, code, desc);
        }
    }
}
