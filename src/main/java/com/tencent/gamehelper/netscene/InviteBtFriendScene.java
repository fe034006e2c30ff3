/*
 * Sends an invite from a role to a user, a role or a group through "/game/invitebtfriend". On
 * success, it stores the returned chat message locally through the static saveInviteMessage. The
 * constructor chosen sets inviteType and the ids kept in fields, which parseResult then passes on.
 * saveInviteMessage is public and static, so it can also be called directly with a message JSON.
 * For user invites, the message's f_msgType depends on which sender and receiver ids are positive.
 * For group invites, sender details come from the group contact or from the role, depending on the
 * role's link to the group.
 */
package com.tencent.gamehelper.netscene;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.storage.MsgStorage;
import com.tencent.gamehelper.ui.chat.ChatMsgHelper;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//邀请好友坦白
public class InviteBtFriendScene extends BaseNetScene {
    public static String inviteSceneKey = "INVITESCENE_KEY";
    //给用户邀请坦白
    public static int TYPE_USER = 0;
    //给群邀请坦白
    public static int TYPE_GROUP = 1;

    //0：给用户邀请坦白 1：给群邀请坦白
    private int inviteType = TYPE_USER;
    private Map<String, Object> params = new HashMap<>();

    //发送邀请使用人
    private long roleId;
    //被邀请的群
    private long groupId;
    //被邀请人
    private long inviteRoleId;
    private long inviteUserId;
    private long fromUserId;

    //给群邀请坦白
    public InviteBtFriendScene(long groupId, long roleId, long inviteGroupId) {
        inviteType = TYPE_GROUP;
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        params.put("inviteGroupId", inviteGroupId);
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", (game != null) ? game.f_gameId : 0);
        this.roleId = roleId;
        // In group mode, the field groupId holds inviteGroupId, not the groupId argument. That
        // value becomes the saved message's f_groupId.
        this.groupId = inviteGroupId;
    }

    //给用户坦白，给好友坦白
    public InviteBtFriendScene(long groupId, long fromUserId, long roleId, long inviteUserId, long inviteRoleId) {
        inviteType = TYPE_USER;
        params.put("roleId", roleId);
        params.put("groupId", groupId);
        // Only one invitee id is sent. inviteUserId is used when positive, otherwise inviteRoleId,
        // and no invitee key is sent when neither is positive. Both values are still kept in
        // fields for building the saved message.
        if (inviteUserId > 0) {
            params.put("inviteUserId", inviteUserId);
        } else if (inviteRoleId > 0) {
            params.put("inviteRoleId", inviteRoleId);
        }
        GameItem game = AccountMgr.getInstance().getCurrentGameInfo();
        params.put("gameId", (game != null) ? game.f_gameId : 0);
        this.fromUserId = fromUserId;
        this.roleId = roleId;
        this.inviteUserId = inviteUserId;
        this.inviteRoleId = inviteRoleId;
    }

    @Override
    protected String getCmdPath() {
        return "/game/invitebtfriend";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected int parseResult(int errType, int errCode, String msg, JSONObject data) {
        if (errType == 0 && errCode == 0 && data != null) {
            // Only the reply's "data" object is passed on. If it is missing, saveInviteMessage
            // returns without storing anything.
            saveInviteMessage(data.optJSONObject("data"), inviteType, fromUserId, roleId, inviteUserId, inviteRoleId, groupId);
        }
        return 0;
    }

    public static void saveInviteMessage(JSONObject json, int type, long fromUserId, long fromRoleId, long toUserId, long toRoleId, long toGroupId) {
        if (json == null) {
            return;
        }

        if (type == TYPE_USER) {
            MsgInfo message = ChatMsgHelper.parseChatMsg(json);

            // The checks run in order and the first match wins. For example, fromUserId 3 and
            // toUserId 4 give type 1 even when both role ids are also positive. If no case
            // matches, f_msgType keeps the value set by parseChatMsg.
            if (fromUserId > 0 && toUserId > 0) {
                message.f_msgType = 1;
            } else if (fromUserId > 0 && toRoleId > 0) {
                message.f_msgType = 4;
            } else if (fromRoleId > 0 && toUserId > 0) {
                message.f_msgType = 5;
            } else if (fromRoleId > 0 && toRoleId > 0) {
                message.f_msgType = 0;
            }

            message.f_type = 47;
            message.f_fromUserId = fromUserId;
            message.f_toUserId = toUserId;
            message.f_fromRoleId = fromRoleId;
            message.f_toRoleId = toRoleId;
            message.f_from = 2;
            message.f_svrId = StringUtils.getJsonLong(json, "messageId");

            RoleManager roleManager = RoleManager.getInstance();
            Role fromRole = roleManager.getRoleByRoleId(fromRoleId);

            AppContact me = AppContactManager.getInstance().getMySelfContact();
            if (fromRole != null) {
                MsgInfo.initRoleInfoByRole(message, fromRole);
            }

            // The current user's app-contact details are added only when the sender role is known
            // locally and its f_vest is 0.
            if (me != null && fromRole != null && fromRole.f_vest == 0) {
                MsgInfo.initAppInfoByAppContact(message, me);
            }

            MsgStorage.getInstance().addOrUpdate(message);
        } else if (type == TYPE_GROUP) {
            MsgInfo message = ChatMsgHelper.parseChatMsg(json);
            message.f_type = 47;
            message.f_fromUserId = fromUserId;
            message.f_msgType = 0;
            message.f_fromRoleId = fromRoleId;
            message.f_groupId = toGroupId;
            message.f_from = 2;
            message.f_svrId = StringUtils.getJsonLong(json, "messageId");

            RoleManager roleManager = RoleManager.getInstance();
            Role fromRole = roleManager.getRoleByRoleId(fromRoleId);

            ContactManager cm = ContactManager.getInstance();
            Contact group = cm.getContact(toGroupId);

            RoleFriendShipManager rsm = RoleFriendShipManager.getInstance();
            RoleFriendShip groupShip = rsm.getShipByRoleContact(fromRoleId, toGroupId);

            AppContact me = AppContactManager.getInstance().getMySelfContact();
            if (me != null && fromRole != null && fromRole.f_vest == 0) {
                MsgInfo.initAppInfoByAppContact(message, me);
            }

            // If the group is not stored locally, neither the rank and host fields nor any role
            // info are filled in, even when fromRole exists.
            if (group != null) {
                message.f_fromRoleRank = group.f_fromRoleRank;
                message.f_hostType = group.f_hostType;
                //聊天群按群信息初始化，否则按角色信息
                if (groupShip != null && RoleFriendShip.isChatGroup(groupShip)) {
                    MsgInfo.initRoleInfoByGroup(message, group);
                } else if (fromRole != null) {
                    MsgInfo.initRoleInfoByRole(message, fromRole);
                }
            }

            MsgStorage.getInstance().addOrUpdate(message);
        }
    }
}
