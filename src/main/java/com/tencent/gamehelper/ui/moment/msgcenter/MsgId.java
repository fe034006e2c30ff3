/*
 * Lists the message ids; each constant's ordinal is the integer key that MsgCenter stores
 * listeners under and dispatches on.
 */
package com.tencent.gamehelper.ui.moment.msgcenter;

public enum MsgId {
    MSG_TEST,

}
