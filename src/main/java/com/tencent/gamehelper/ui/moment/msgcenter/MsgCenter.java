/*
 * Sends integer-coded messages to the listeners registered for each MsgId, and delivers them on
 * the game looper's thread through a Handler. register stores a listener in a set keyed by the
 * id's ordinal. The handler looks msg.what up in that same map, so message codes must be MsgId
 * ordinals. Both paths lock the listeners map. Delivery loops over a copy, so listeners are called
 * without the lock held.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

import android.os.Handler;
import android.os.Message;

import com.tencent.gamehelper.device.DeviceInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 消息系统
 * <p>
 * 接口设计: register(消息id, MsgListener)
 * 向某个消息号注册消息
 */

public class MsgCenter {

    /**
     * Maps a MsgId ordinal to its listeners; the HashSet per id keeps equal listeners from being
     * registered twice under that id.
     */
    private HashMap<Integer, HashSet<MsgListener>> listeners = new HashMap<>();
    private Handler handler = new Handler(DeviceInfo.getInstance().getGameLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int messageId = msg.what;
            // The copy is filled under the lock and looped over outside it, so onMessage runs
            // without the map lock and later register calls can't disturb this loop.
            HashSet<MsgListener> listenerHashSet = new HashSet<>();
            synchronized (listeners) {
                if (listeners.containsKey(messageId)) {
                    listenerHashSet.addAll(listeners.get(messageId));
                }
            }
            if (!listenerHashSet.isEmpty()) {
                // This line is reached only when the key has listeners, and register stores only
                // ordinals, so the index is always in range.
                MsgId msgId = MsgId.values()[messageId];
                for (MsgListener listener : listenerHashSet) {
                    listener.onMessage(msgId, msg.obj);
                }
            }
        }
    };

    /**
     * 注册接收消息
     * @return 是否新增了注册
     */
    public boolean register(MsgId msgId, MsgListener listener) {
        if (listener == null) return false;
        boolean result = false;
        // The ordinal is the key so that the handler can map msg.what back through MsgId.values();
        // with MSG_TEST as the only constant, that key is 0.
        int index = msgId.ordinal();
        synchronized (listeners) {
            if (listeners.containsKey(index)) {
                HashSet<MsgListener> HashSet = listeners.get(index);
                if (HashSet.contains(listener)) {
                    result = false;
                } else {
                    HashSet.add(listener);
                    result = true;
                }
            } else {
                HashSet<MsgListener> HashSet = new HashSet<MsgListener>();
                HashSet.add(listener);
                listeners.put(index, HashSet);
                result = true;
            }
        }
        return result;
    }
}
