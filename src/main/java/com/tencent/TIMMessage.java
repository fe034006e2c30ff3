package com.tencent;

import com.tencent.imcore.IMCore;
import com.tencent.imcore.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A message: its elements, and once sent or received its id, sender, time and conversation. It
 * stands over the core's message record.
 */
public class TIMMessage {
    final Msg msg;

    public TIMMessage() {
        this(new Msg());
        msg.set("elems", new ArrayList<Map<String, Object>>());
        msg.set("status", (long) TIMMessageStatus.Sending.ordinal());
    }

    TIMMessage(Msg msg) {
        this.msg = msg;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> elems() {
        return (List<Map<String, Object>>) msg.get("elems");
    }

    /** Adds an element; answers 0, or 1 when the element is missing or of no kind. */
    public int addElement(TIMElem elem) {
        if (elem == null || elem.getType() == TIMElemType.Invalid) {
            return 1;
        }
        elems().add(elem.getFields());
        return 0;
    }

    public long getElementCount() {
        return elems().size();
    }

    public TIMElem getElement(int i) {
        List<Map<String, Object>> elems = elems();
        if (i < 0 || i >= elems.size()) {
            return null;
        }
        return TIMElem.from(elems.get(i));
    }

    public String getMsgId() {
        return msg.getString("msgId");
    }

    public long getMsgSeq() {
        return msg.getLong("seq");
    }

    public String getSender() {
        return msg.getString("sender");
    }

    public long timestamp() {
        return msg.getLong("time");
    }

    public boolean isSelf() {
        return getSender().equals(IMCore.get().getLoginUser());
    }

    public TIMMessageStatus status() {
        return TIMMessageStatus.values()[(int) msg.getLong("status")];
    }

    public TIMConversation getConversation() {
        int type = (int) msg.getLong("convType");
        TIMConversationType[] types = TIMConversationType.values();
        String peer = msg.getString("peer");
        if (type == IMCore.CONV_C2C && isSelf() == false) {
            peer = getSender();
        }
        return new TIMConversation(type >= 0 && type < types.length ? types[type] : TIMConversationType.Invalid, peer);
    }
}
