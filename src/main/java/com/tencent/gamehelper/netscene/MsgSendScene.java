/*
 * Sends a chat message through /game/sendmessage and reconciles the local MsgInfo with the
 * server's reply. The constructor copies the sender's account credentials and the message's
 * targets into the request and rewrites the link payload for type-11 messages. For plain group
 * messages it also decides whether the send is flagged as recruiting. parseResult marks the
 * message sent (status 0) or failed (status 2) and copies server fields onto it. It may also
 * refresh the group contact's durations and post an event when the server's c2c type differs, then
 * saves the message.
 */
package com.tencent.gamehelper.netscene;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.storage.ContactStorage;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.window.OpenBlackManager;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息发送接口
 */
public class MsgSendScene extends BaseNetScene {

    private MsgInfo msgInfo;
    private Map<String, Object> params = new HashMap<>();

    public MsgSendScene(MsgInfo info) {
        this.msgInfo = info;
        // The constructor needs a platform account, because accountInfo is read with no null
        // check.
        AccountMgr.PlatformAccountInfo accountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        params.put("message", info.f_content);
        params.put("userId", accountInfo.userId);
        params.put("token", accountInfo.token);
        params.put("fromRoleId", info.f_fromRoleId);
        params.put("links", buildLinks(info));
        // Target ids equal to 0 are left out of the request, so only the targets that are set on
        // the message are sent.
        if (info.f_toRoleId != 0) {
            params.put("toRoleId", info.f_toRoleId);
        }
        if (info.f_toUserId != 0) {
            params.put("toUserId", info.f_toUserId);
        }
        if (info.f_groupId != 0) {
            params.put("groupId", info.f_groupId);
        }
        // Recruit detection runs only for messages with f_msgType 0 that are sent to a positive
        // group id.
        if (info.f_msgType == 0 && info.f_groupId > 0) {
            boolean isRecruit = false;
            OpenBlackManager.WindowState state = OpenBlackManager.getInstance().getState();
            // The window state counts as recruiting only if it belongs to the sending role and its
            // mode is not 0x3.
            if (state != null
                    && state.roleId == info.f_fromRoleId
                    && state.mode != 0x3) {
                isRecruit = true;
            }
            if (!isRecruit) {
                // This is the fallback check: a timestamp stored per sending role. If the
                // timestamp still lies in the future, the send counts as recruiting; a stored
                // value of now plus 60000 ms, for example, flags sends for the next minute.
                long validTs = GlobalPreferences.getInstance().getLong("OPENBLACK_OWNER_ROOMSTATUS_" + info.f_fromRoleId);
                long now = System.currentTimeMillis();
                if (now < validTs) {
                    isRecruit = true;
                }
            }
            // The flag is sent as 1 or 0 rather than as a boolean.
            params.put("isRecruit", isRecruit ? 1 : 0);

            // A recruiting send copies the role's battle group id onto the message and saves it at
            // once, while the request is still being built. Ids of 0 or less are not copied.
            if (isRecruit) {
                Role role = RoleManager.getInstance().getRoleByRoleId(info.f_fromRoleId);
                if (role != null) {
                    if (role.f_battleGroupId > 0) {
                        msgInfo.f_btGroupId = role.f_battleGroupId;
                        MsgStorage.getInstance().updateByMsgId(msgInfo);
                    }
                }
            }
        }
    }

    @Override
    protected String getCmdPath() {
        return "/game/sendmessage";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int result, int errCode, String errMsg, JSONObject data) {
        if (result == 0 && errCode == 0) {
            msgInfo.f_status = 0;
            // Fields are read from a nested "data" object. If that object is absent, the message
            // is still marked sent, but no server fields or stats are recorded.
            JSONObject json = data.optJSONObject("data");
            if (json != null) {
                try {
                    // Only type-0 messages take the server's text, and only when it is non-empty,
                    // so the local content survives an empty reply.
                    if (msgInfo.f_type == 0) {
                        String msg = json.optString("message");
                        if (!TextUtils.isEmpty(msg)) {
                            msgInfo.f_content = msg;
                        }
                    }
                    msgInfo.f_svrId = StringUtils.getJsonLong(json, "messageId");
                    msgInfo.f_style = json.optString("style");
                    msgInfo.f_extroInfo = json.optString("extInfo");
                    if (json.has("time")) {
                        long uploadTime = StringUtils.getJsonLong(json, "time");
                        // The server time replaces the local one only when the two differ by more
                        // than 3. For example, local 100 with server 102 keeps 100, while server
                        // 104 takes 104.
                        if (Math.abs(msgInfo.f_createTime - uploadTime) > 3) {
                            msgInfo.f_createTime = uploadTime;
                        }
                    }
                    if (json.has("links")) {
                        msgInfo.f_emojiLinks = json.optString("links");
                    }
                    // The group contact's durations are updated only for group messages, and only
                    // if the contact is cached. A missing key reads as 0 through optInt.
                    if ((json.has("duration") || json.has("photoDuration")) && msgInfo.f_groupId > 0) {
                        Contact contact = ContactManager.getInstance().getContact(msgInfo.f_groupId);
                        int duration = json.optInt("duration");
                        int photoDuration = json.optInt("photoDuration");
                        if (contact != null) {
                            contact.f_duration = duration;
                            contact.f_photoDuration = photoDuration;
                            ContactStorage.getInstance().addOrUpdate(contact);
                        }
                    }
                    if (json.has("c2c")) {
                        // The server's c2c value is mapped before it is compared. A mismatch only
                        // posts ON_C2C_CHANGE, and the message's own f_msgType is left unchanged
                        // here.
                        int c2c = ChatMsgHelper.mapC2cType(json.optInt("c2c"));
                        if (msgInfo.f_msgType != c2c) {
                            EventCenter.getInstance().postEvent(EventId.ON_C2C_CHANGE, msgInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stats for a success are reported only when the nested data object was present.
                if (msgInfo.f_groupId == 0) {
                    GameStatReporter.reportRoleInfo(21408, 501);
                } else {
                    GameStatReporter.reportRoleInfo(21410, 501);
                }
            }
        } else {
            msgInfo.f_status = 2;
            if (msgInfo.f_groupId == 0) {
                GameStatReporter.reportRoleCode(errCode, errMsg, 21409, 501);
            } else {
                GameStatReporter.reportRoleCode(errCode, errMsg, 21411, 501);
            }
            // Every failure shows the server message as a toast; this scene never deletes the
            // message.
            TGTToast.showToast(PushManager.getInstance().getContext(), "" + errMsg, Toast.LENGTH_SHORT);
        }
        MsgStorage.getInstance().updateByMsgId(msgInfo);
        return 0;
    }

    /**
     * Returns the message's emoji links unchanged, except for type 11. For type 11, the payload
     * from parseLinkPayload is stripped of its local and progress keys and then written into slot
     * 3 of the first inner array of the links JSON. Any parse failure keeps the original links
     * string, and a null message gives an empty string.
     */
    private String buildLinks(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return "";
        }
        String links = msgInfo.f_emojiLinks;
        if (msgInfo.f_type == 11) {
            try {
                JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
                if (jsonObject == null) {
                    return links;
                }
                jsonObject.remove("local");
                jsonObject.remove("progress");
                JSONArray linksJson = new JSONArray(links);
                JSONArray array = linksJson.optJSONArray(0);
                // put(3, ...) replaces index 3; if the inner array is shorter, the array is padded
                // with nulls up to that index.
                array.put(3, jsonObject.toString());
                links = linksJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return links;
    }
}
