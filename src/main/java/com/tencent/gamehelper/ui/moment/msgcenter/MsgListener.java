/*
 * Callback that MsgCenter's handler calls on the game looper's thread with the id and the
 * message's obj payload.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

public interface MsgListener {

    /**
     * @param msg : 消息携带的消息体
     */
    void onMessage(MsgId msgId, Object msg);
}
