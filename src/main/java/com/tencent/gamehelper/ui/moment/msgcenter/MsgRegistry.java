/*
 * Gives one subscriber a way into a MsgCenter: subscribe passes each id and listener to register,
 * and the registry keeps a list of Entry pairs.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

import java.util.ArrayList;
import java.util.List;

public class MsgRegistry {
    private MsgCenter center;
    List<Entry> entries;

    public MsgRegistry(MsgCenter msgCenter) {
        this.center = msgCenter;
        this.entries = new ArrayList<>();
    }

    public void subscribe(MsgId msgId, MsgListener listener) {
        // register returns false for a null listener, or for one already registered under this id.
        boolean success = center.register(msgId, listener);
        if (!success) {
            Entry entry = new Entry(msgId, listener);
            entries.add(entry);
        }
    }

    /**
     * Holds one id and listener pair for the registry's list.
     */
    public static class Entry {
        MsgId msgId;
        MsgListener listener;

        public Entry(MsgId msgId, MsgListener listener) {
            this.msgId = msgId;
            this.listener = listener;
        }
    }

}
