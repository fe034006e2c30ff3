package com.tencent.gamehelper.ui.chat;

import com.tencent.gamehelper.model.MsgInfo;

import org.json.JSONObject;

/**
 * The official-message parse of ChatMsgHelper under the name the official-message push calls.
 */
public class ChatMsgParser {
    public static MsgInfo parseMsgInfo(JSONObject json) {
        return ChatMsgHelper.parseOfficialMsg(json);
    }
}
