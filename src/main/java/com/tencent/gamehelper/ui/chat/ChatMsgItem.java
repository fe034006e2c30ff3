/*
 * Wraps one chat message as a list row. bindMsg stores the MsgInfo, works out isFromSelf, and then
 * calls resolveViewType, which maps the message's f_type, chatType and isFromSelf to an integer
 * row code in viewType. All three constructors reset every field first. The two message
 * constructors differ only in whether chatType is assigned before bindMsg runs, which matters
 * because resolveViewType reads it. The long-argument constructor builds a row with no message and
 * viewType 1, which is the value isTimeSeparator() tests.
 */
package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

public class ChatMsgItem {

    public int viewType;
    public boolean isFromSelf;

    /**
     * Message items never store their roleId argument here, because bindMsg only compares it. This
     * field therefore stays 0 for them and holds the flag passed to the marker constructor.
     */
    public long roleId;
    /**
     * Read by resolveViewType: values 1 and 2 get their own codes for several f_types, and any
     * other value falls through to the sender-based pair.
     */
    public int chatType;

    public MsgInfo msgInfo;

    /**
     * Leaves chatType at 0, so resolveViewType takes the branches for chatType other than 1 and 2.
     */
    public ChatMsgItem(MsgInfo msg, long roleId) {
        this.viewType = 0;
        this.isFromSelf = false;
        this.roleId = 0;
        this.chatType = 0;
        this.chatType = 0;
        bindMsg(msg, roleId);
    }

    public ChatMsgItem(int chatType, MsgInfo msg, long roleId) {
        this.viewType = 0;
        this.isFromSelf = false;
        this.roleId = 0;
        this.chatType = 0;
        // chatType has to be assigned before bindMsg, because resolveViewType reads it during that
        // call.
        this.chatType = chatType;
        bindMsg(msg, roleId);
    }

    /**
     * Builds a marker row with no message: viewType 1 makes isTimeSeparator() true, and the long
     * is kept in roleId, not as a role id.
     */
    public ChatMsgItem(long flag) {
        this.viewType = 0;
        this.isFromSelf = false;
        this.roleId = 0;
        this.chatType = 0;
        this.viewType = 1;
        this.roleId = flag;
    }

    /**
     * Can be called again to rebind an item, and it recomputes both isFromSelf and viewType. msg
     * must be non-null because its fields are read immediately.
     */
    public void bindMsg(MsgInfo msg, long roleId) {
        msgInfo = msg;
        // 消息类型1、4按用户id判断是否自己发送，其余按角色id判断
        if(msg.f_msgType == 1 || msg.f_msgType == 4)
        {
            // The current user id string is parsed to a long before the comparison, so a message
            // with f_fromUserId 1001 counts as from self only when that string parses to 1001.
            if(msg.f_fromUserId == StringUtils.parseLong(ViewUtils.getCurrentUserId()))
            {
                isFromSelf = true;
            }
            else
            {
                isFromSelf = false;
            }
        }
        else if(msg.f_fromRoleId == roleId)
        {
            isFromSelf = true;
        }
        else
        {
            isFromSelf = false;
        }
        // Must run after isFromSelf is set, because many cases read it. For example, f_type 0 with
        // chatType 0 gives 4 for self and 3 otherwise.
        resolveViewType();
    }
    
    private void resolveViewType() {
        // Where a case tests chatType, the chatType 1 result ignores the sender, and so does
        // chatType 2 except for f_type 11 (40 or 38). Cases with no chatType 2 test, such as
        // f_type 1, give chatType 2 the sender-based pair.
        switch (msgInfo.f_type) {
            case 0:
                if (this.chatType == 2) {
                    this.viewType = 37;
                }
                else if(this.chatType == 1)
                {
                    viewType = 19;
                }
                else {
                    viewType = isFromSelf ? 4 : 3;
                }
                break;

            case 1:
                if(this.chatType == 1)
                {
                    this.viewType = 20;
                }
                else
                {
                    viewType = isFromSelf ? 6 : 5;
                }
                break;

            case 2:
                if (this.chatType == 2) {
                    // Same value as the default branch, so f_type 2 under chatType 2 is coded like
                    // an unknown type.
                    this.viewType = 0;
                }
                else if(this.chatType == 1)
                {
                    this.viewType = 21;
                }
                else {
                    viewType = isFromSelf ? 8 : 7;
                }
                break;

            case 3:
                this.viewType = 9;

                break;

            case 4:
                if(this.chatType == 1)
                {
                    this.viewType = 22;
                }
                else {
                    viewType = isFromSelf ? 11 : 10;
                }
                break;

            case 5:
                this.viewType = 12;
                break;

            case 6:
                this.viewType = 13;
                break;

            // These four types share one code regardless of chatType and sender.
            case 7:
            case 9:
            case 10:
            case 12:
                this.viewType = 14;
                break;

            case 8:
                if (this.chatType == 2) {
                    this.viewType = 39;
                }
                else if(this.chatType == 1)
                {
                    this.viewType = 23;
                }
                else {
                    viewType = isFromSelf ? 16 : 15;
                }
                break;

            case 11:
                if (this.chatType == 2) {
                    viewType = isFromSelf ? 40 : 38;
                }
                else if(this.chatType == 1)
                {
                    this.viewType = 24;
                }
                else {
                    viewType = isFromSelf ? 18 : 17;
                }
                break;

            case 17:
                if(this.chatType == 1)
                {
                    // Reuses the code that f_type 0 gets under chatType 1.
                    viewType = 19;
                }
                else
                {
                    viewType = isFromSelf ? 30 : 29;
                }
                break;

            case 18:
                viewType = 28;
                break;

            case 15:
                viewType = 2;
                break;

            case 28:
                viewType = 31;
                break;

            case 30:
                viewType = 32;
                break;
            case 39:
                viewType = 36;
                break;

            case 33:
                viewType = 9;
                break;
            case 40:
                viewType = 41;
                break;
            case 36:{
                if (this.chatType == 2) {
                    viewType = 42;
                } else if (this.chatType == 1) {
                    this.viewType = 35;
                } else {
                    viewType = isFromSelf ? 34 : 33;
                }
                break;
            }
            case 47:{
                viewType = isFromSelf ? 44 : 43;
                break;
            }
            // No case yields 1, so only the marker constructor makes isTimeSeparator() true.
            default:
                this.viewType = 0;
                break;
        }
    }

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }

    /**
     * 是否为标记日期的条目
     */
    public boolean isTimeSeparator() {
        return viewType == 1;
    }
}
