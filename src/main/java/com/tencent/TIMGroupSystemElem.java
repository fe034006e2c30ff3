package com.tencent;

import com.tencent.imcore.IMCore;

/**
 * A group system notice: a request to join a group, its answer, an invitation or a removal. The
 * owner answers a join request from the notice itself.
 */
public class TIMGroupSystemElem extends TIMElem {
    public TIMGroupSystemElem() {
        setType(TIMElemType.GroupSystem);
    }

    public TIMGroupSystemElemType getSubtype() {
        return TIMGroupSystemElemType.fromValue(elem.getLong("subtype"));
    }

    public String getGroupId() {
        return elem.getString("groupId");
    }

    public String getOpUser() {
        return elem.getString("opUser");
    }

    public String getOpReason() {
        return elem.getString("opReason");
    }

    public void accept(String msg, TIMCallBack callback) {
        IMCore.get().handleJoinRequest(getGroupId(), getOpUser(), true, msg,
                new SystemElemVoidCallbackAdapter(this, callback));
    }

    public void refuse(String msg, TIMCallBack callback) {
        IMCore.get().handleJoinRequest(getGroupId(), getOpUser(), false, msg,
                new SystemElemVoidCallbackAdapter(this, callback));
    }

    /** Takes the core's answer to accept or refuse and tells the caller on the main thread. */
    abstract class SystemElemOpCallback extends MainThreadAction {
        SystemElemOpCallback(TIMCallBack callback) {
            super(callback);
        }

        Runnable success() {
            return new SystemElemSuccessTask(this);
        }

        Runnable failure(int code, String desc) {
            return new SystemElemFailTask(this, code, desc);
        }
    }
}
