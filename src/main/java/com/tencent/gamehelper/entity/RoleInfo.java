/*
 * Gathers a user's role identity and display details (ids, names, avatar, border, level, vip text,
 * online state) into one record. Static factories fill it from contact, chat, comment, message,
 * feed and moment models. Every factory first runs the constructor, which sets gameId to the
 * account's current game or 0, and then copies the fields its source has. Fields a source lacks
 * keep their defaults: onlineStatus and notifyOnline stay -1, and showVip and showStatus stay
 * true. Each factory dereferences its argument, so a null source throws NullPointerException.
 */
package com.tencent.gamehelper.entity;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.ChatVip;
import com.tencent.gamehelper.model.Comment;
import com.tencent.gamehelper.model.Contact;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.model.FeedMsg;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MomentPersonalData;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.ui.chat.LiveTextChatSettingActivity;
import com.tencent.gamehelper.ui.chat.pkg.PkgRoleInfo;
import com.tencent.gamehelper.ui.chat.pkg.PkgRoleItem;
import com.tencent.gamehelper.ui.information.comment.CommentMsg;
import com.tencent.gamehelper.ui.smoba.model.GamerData;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.StringUtils;

/**
 * 角色相关信息
 */
public class RoleInfo {

    public long roleId;
    public String icon;
    public String nickname;
    public String border;
    public long userId;
    public int sex;
    public int vest;
    public String roleName;
    public String roleDesc;
    public String userLevel;
    public int jumpType;
    public int gameId;
    /**
     * Starts at -1. fromLiveChatSetting, fromSmobaItem, fromChatVip, fromMomentData, fromFeedMsg
     * and fromIds never set it, and fromMsgInfo always sets it to 1.
     */
    public int onlineStatus = -1;
    /**
     * Only fromContact copies a value here; every other factory leaves it at -1.
     */
    public int notifyOnline = -1;
    public String vipTips;
    public String offlineTimeStr;
    /**
     * Only fromChatMessage sets this, to the message time text from TimeUtils.formatChatTime.
     */
    public String uri;
    public String nickNameColor;
    /**
     * Only fromMsgInfo turns this off, for message type 3. No factory here changes showStatus.
     */
    public boolean showVip = true;
    public boolean showStatus = true;

    /**
     * Every factory runs this constructor, so each one needs AccountMgr's singleton. fromMsgInfo,
     * fromFeedItem and fromFeedMsg then overwrite gameId with their source's value.
     */
    public RoleInfo() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        gameId = gameItem != null ? gameItem.f_gameId : 0;
    }

    /**
     * Copies a contact's main role. vest is forced to 0 and notifyOnline is not copied.
     */
    public static RoleInfo fromAppContact(AppContact contact) {
        RoleInfo role = new RoleInfo();
        role.roleId = contact.f_mainRoleId;
        role.roleDesc = contact.f_mainRoleDesc;
        role.sex = contact.f_sex;
        role.vipTips = contact.f_vipTips;
        role.nickNameColor = contact.f_nickNameColor;
        role.border = contact.f_border;
        role.vest = 0;
        role.userId = contact.f_userId;
        role.userLevel = contact.f_userLevel;
        role.nickname = contact.f_nickname;
        role.icon = contact.f_avatar;
        role.onlineStatus = contact.f_onlineStatus;
        role.jumpType = contact.f_jumpType;
        role.roleName = contact.f_mainRoleName;
        role.offlineTimeStr = contact.f_offlineTimeStr;
        return role;
    }

    /**
     * Unlike fromAppContact, this copies vest and notifyOnline from the contact, along with the
     * offline time text.
     */
    public static RoleInfo fromContact(Contact contact) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.roleId = contact.f_roleId;
        roleInfo.roleDesc = contact.f_roleDesc;
        roleInfo.sex = contact.f_userSex;
        roleInfo.vipTips = contact.f_vipTips;
        roleInfo.nickNameColor = contact.f_nickNameColor;
        roleInfo.border = contact.f_border;
        roleInfo.vest = contact.f_vest;
        roleInfo.userId = contact.f_userId;
        roleInfo.userLevel = contact.f_userLevel;
        roleInfo.nickname = contact.f_userName;
        roleInfo.icon = contact.f_userIcon;
        roleInfo.onlineStatus = contact.f_onlineStatus;
        roleInfo.jumpType = contact.f_jumpType;
        roleInfo.roleName = contact.f_roleName;
        roleInfo.offlineTimeStr = contact.f_offlineTimeStr;
        roleInfo.notifyOnline = contact.f_noitfyOnlie;
        return roleInfo;
    }

    /**
     * Builds a role for a chat message sender. uri gets the formatted send time and offlineTimeStr
     * stays null.
     */
    public static RoleInfo fromChatMessage(PkgRoleItem item) {
        RoleInfo role = new RoleInfo();
        role.roleId = item.roleId;
        role.roleDesc = item.roleDesc;
        role.sex = item.sex;
        role.vipTips = item.vipFlag;
        role.nickNameColor = item.color;
        role.border = item.border;
        role.vest = item.vest;
        role.userId = item.userId;
        role.userLevel = item.userLevel;
        role.nickname = item.nickname;
        role.icon = item.avatar;
        role.onlineStatus = item.online;
        role.uri = TimeUtils.formatChatTime(item.time);
        role.jumpType = item.jumpType;
        role.roleName = item.roleName;
        return role;
    }

    public static RoleInfo fromChatListItem(PkgRoleInfo item) {
        RoleInfo role = new RoleInfo();
        role.roleId = item.sendTime;
        role.roleDesc = item.title;
        role.sex = item.gender;
        role.vipTips = item.remark;
        role.nickNameColor = item.guildName;
        role.border = item.guildId;
        role.vest = item.rank;
        role.userId = item.expireTime;
        role.userLevel = item.url;
        role.nickname = item.nickName;
        role.icon = item.icon;
        role.onlineStatus = item.status;
        role.jumpType = item.count;
        role.roleName = item.openId;
        return role;
    }

    /**
     * userId arrives as a string here and is converted with StringUtils.parseLong. fromCommentMsg
     * fills the same fields but takes userId as it is.
     */
    public static RoleInfo fromComment(Comment comment) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.roleId = comment.f_roleId;
        roleInfo.roleDesc = comment.f_roleDesc;
        roleInfo.sex = comment.f_sex;
        roleInfo.vipTips = comment.f_vipTips;
        roleInfo.nickNameColor = comment.f_color;
        roleInfo.border = comment.f_border;
        roleInfo.vest = comment.f_vest;
        roleInfo.userId = StringUtils.parseLong(comment.f_userId);
        roleInfo.userLevel = comment.f_userLevel;
        roleInfo.nickname = comment.f_userName;
        roleInfo.icon = comment.f_userIcon;
        roleInfo.onlineStatus = comment.f_online;
        roleInfo.jumpType = comment.f_jumpType;
        roleInfo.roleName = comment.f_roleName;
        return roleInfo;
    }

    public static RoleInfo fromCommentMsg(CommentMsg comment) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.roleId = comment.f_roleId;
        roleInfo.roleDesc = comment.f_roleDesc;
        roleInfo.sex = comment.f_sex;
        roleInfo.vipTips = comment.f_vipTips;
        roleInfo.nickNameColor = comment.f_nickNameColor;
        roleInfo.border = comment.f_border;
        roleInfo.vest = comment.f_vest;
        roleInfo.userId = comment.f_userId;
        roleInfo.userLevel = comment.f_userLevel;
        roleInfo.nickname = comment.f_nickname;
        roleInfo.icon = comment.f_userIcon;
        roleInfo.onlineStatus = comment.f_online;
        roleInfo.jumpType = comment.f_jumpType;
        roleInfo.roleName = comment.f_roleName;
        return roleInfo;
    }

    /**
     * Names and icon fall back to role values when the user values are empty. With onlyRole false
     * and an empty f_fromUserName, nickname and roleName both become f_fromRoleName. With onlyRole
     * true, nickname is f_fromRoleName and roleName is an empty string.
     */
    public static RoleInfo fromMsgInfo(MsgInfo msgInfo, boolean onlyRole) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.roleId = msgInfo.f_fromRoleId;
        roleInfo.roleDesc = msgInfo.f_fromRoleDesc;
        roleInfo.sex = msgInfo.f_sex;
        roleInfo.vipTips = msgInfo.f_vipTips;
        roleInfo.nickNameColor = msgInfo.f_nickNameColor;
        roleInfo.border = msgInfo.f_border;
        roleInfo.vest = msgInfo.f_vest;
        roleInfo.userId = msgInfo.f_fromUserId;
        roleInfo.userLevel = msgInfo.f_userLevel;
        if (onlyRole) {
            roleInfo.nickname = msgInfo.f_fromRoleName;
        } else {
            roleInfo.nickname = msgInfo.f_fromUserName;
        }
        // This check runs after the onlyRole choice, so an empty user name yields the role name
        // whatever onlyRole is.
        if (TextUtils.isEmpty(msgInfo.f_fromUserName)) {
            roleInfo.nickname = msgInfo.f_fromRoleName;
        }
        roleInfo.icon = msgInfo.f_fromUserIcon;
        if (TextUtils.isEmpty(msgInfo.f_fromUserIcon)) {
            roleInfo.icon = msgInfo.f_fromRoleIcon;
        }
        // The message's own game replaces the current game set by the constructor.
        roleInfo.gameId = msgInfo.f_gameId;

        // Online status is not read from the message; it is always 1 here.
        roleInfo.onlineStatus = 1;
        roleInfo.jumpType = msgInfo.f_jumpType;
        if (onlyRole) {
            roleInfo.roleName = "";
        } else {
            roleInfo.roleName = msgInfo.f_fromRoleName;
        }

        if (msgInfo.f_msgType == 3) {
            roleInfo.showVip = false;
        }
        return roleInfo;
    }

    /**
     * Same as fromMsgInfo(msgInfo, false): the user name comes first, and the role name is kept in
     * roleName.
     */
    public static RoleInfo fromMsgInfo(MsgInfo msgInfo) {
        return fromMsgInfo(msgInfo, false);
    }

    /**
     * Fills only the ids, vest and jumpType. Names, icon and descriptions stay null and
     * onlineStatus stays -1.
     */
    public static RoleInfo fromLiveChatSetting(LiveTextChatSettingActivity.ChatMember member) {
        RoleInfo role = new RoleInfo();
        role.roleId = member.roleId;
        role.sex = member.sex;
        role.vest = member.vest;
        role.userId = member.userId;
        role.jumpType = member.jumpType;
        return role;
    }

    /**
     * The battle player's owner: userId, vest and jumpType as the battle detail sets them.
     */
    public static RoleInfo fromSmobaItem(GamerData gamer) {
        RoleInfo role = new RoleInfo();
        role.roleId = gamer.roleId;
        role.vest = gamer.vest;
        role.userId = gamer.userId;
        role.jumpType = gamer.jumpType;
        return role;
    }

    /**
     * Same identity-only fill as fromLiveChatSetting, taken from a ChatVip record.
     */
    public static RoleInfo fromChatVip(ChatVip data) {
        RoleInfo role = new RoleInfo();
        role.roleId = data.roleId;
        role.vest = data.vest;
        role.userId = data.userId;
        role.jumpType = data.jumpType;
        return role;
    }

    /**
     * Copies the feed author's profile, including the offline time text, and takes gameId from the
     * feed item instead of the current game.
     */
    public static RoleInfo fromFeedItem(FeedItem item) {
        RoleInfo role = new RoleInfo();
        role.roleId = item.f_roleId;
        role.roleDesc = item.f_desc;
        role.userId = item.f_userId;
        role.icon = item.f_icon;
        role.border = item.f_border;
        role.jumpType = item.f_jumpType;
        role.sex = item.f_sex;
        role.gameId = item.f_gameId;
        role.vipTips = item.f_vipTips;
        role.nickNameColor = item.f_nickNameColor;
        role.userLevel = item.f_userLevel;
        role.nickname = item.f_name;
        role.onlineStatus = item.f_onlineStatus;
        role.offlineTimeStr = item.f_offlineTimeStr;
        return role;
    }

    /**
     * Only user-level fields are filled. roleId stays 0, and userId is parsed from a string with
     * StringUtils.parseLong.
     */
    public static RoleInfo fromMomentData(MomentPersonalData data) {
        RoleInfo role = new RoleInfo();
        role.userId = StringUtils.parseLong(data.f_userId);
        role.icon = data.f_avatar;
        role.border = data.f_border;
        role.jumpType = data.f_jumpType;
        role.sex = data.f_sex;
        return role;
    }

    public static RoleInfo fromFeedMsg(FeedMsg feedMsg) {
        RoleInfo role = new RoleInfo();
        role.roleId = feedMsg.f_roleId;
        role.userId = feedMsg.f_userId;
        role.icon = feedMsg.f_roleIcon;
        role.jumpType = feedMsg.f_jumpType;
        role.sex = feedMsg.f_sex;
        // The cast narrows the long game id to int, keeping only its low 32 bits.
        role.gameId = (int)feedMsg.f_gameId;
        role.vipTips = feedMsg.f_vipTips;
        role.nickNameColor = feedMsg.f_nickNameColor;
        role.userLevel = feedMsg.f_userLevel;
        role.nickname = feedMsg.f_name;
        return role;
    }

    /**
     * Builds a role from bare ids when no source model is at hand; every display field keeps its
     * default.
     */
    public static RoleInfo fromIds(long userId,long roleId,int vest,int jumpType) {
        RoleInfo role = new RoleInfo();
        role.roleId = roleId;
        role.userId = userId;
        role.vest = vest;
        role.jumpType = jumpType;
        return role;
    }
}
