/*
 * Represents one chat message as a DBItem row, with the sender's user and role display data copied
 * into it. The static helpers copy that sender data either directly into a MsgInfo or another
 * Contact, or into ContentValues whose keys are the MsgInfo column names. In the two ContentValues
 * helpers, role data (name, desc, vest, game, jump type) is always written. User data (sex, VIP
 * tips, name color, border, level, name, icon) is written only when the sender is not a vest role,
 * so f_vest decides whose icon a message shows.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;

import com.tencent.gamehelper.manager.AppContactManager;

public class MsgInfo extends DBItem {
    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(MsgInfo.class);

    // 数据库建表语句
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    /**
     * f_msgId is the local primary key and defaults to -1 until setRowId stores a row id, while
     * getWhereArgs names the server sequence f_svrId instead.
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    // 每条消息的id
    public long f_msgId = -1;
    // 每条消息序号
    public long f_svrId;
    // 消息类型，0表示文本，1表示图片，2表示语音，3表示离线消息
    @DBFieldAnnotation(defValue = "0")
    public int f_type = 0;
    // 消息的内容
    public String f_content = "";
    // 数据(imageInfo,MapInfo,VCardInfo,AudioInfo)
    public String f_data;
    // 标志是发送还是收到的消息
    public int f_from;
    // 发给谁了
    public long f_toUserId;
    // 会话类型（私聊、群聊、系统消息等）
    public int f_msgType;
    // 发给的角色
    public long f_toRoleId;
    // 创建时间
    public long f_createTime;
    // 发送状态
    public int f_status;
    // 群id
    public long f_groupId;
    // 哪个游戏的
    public int f_gameId;
    // 下面是用户的信息,区辨是队长还是选手
    public String f_fromUserName;
    /**
     * Set by the helpers below from an avatar, user icon or role icon, depending on the source
     * object and its f_vest.
     */
    public String f_fromUserIcon;
    public long f_fromUserId;

    public String f_fromRoleName;               //角色名
    public String f_toRoleIcon;                  //目标角色头像
    public long f_btGroupId;
    // 主要用来表明是队长还是选手还是管理员
    public int f_fromRoleLevel;
    // 主要用来表明是S+信息
    public String f_stringFromRoleLevel;
    // 用户的等级信息 用来表示是策划还是玩法小编
    public String f_userLevel;
    // 如果是临时npc，需要取这个头像
    public String f_fromRoleIcon;
    // 用来标志跳转类型，包括，房间跳转，分组跳转，分组管理跳转等,主要用来区分这个对象情况,默认群头像0；2表示选手；3表示队长；4.工会长
    public int f_jumpType;
    // 用来发给后台的roleID 主要为了统计
    public long f_fromRoleId;
    // 战队名
    public String f_fromRoleDesc;
    // 是否是npc 0表示不是小马甲,1表示可以是小马甲
    public int f_vest;
    // 角色排位
    public int f_fromRoleRank;
    // 性别
    public int f_sex;
    // vip标识
    public String f_vipTips;
    // 姓名颜色
    public String f_nickNameColor;
    // 头像挂件
    public String f_border;
    // 申请的请求ID
    public String f_requestId;
    // 盟排名
    public int f_hostType;
    // 区服
    public String f_fromRoleJob;
    // 拓展信息结构json格式
    public String f_extroInfo;
    // 是否为官方账号
    public boolean f_officially;
    // 当前在线人数
    public String f_onlineNum;
    // 官方账号是否已读消息
    public boolean f_officiallyRead;
    // 文字特殊标志风格，背景色等
    public String f_style;
    // 消息所在会话群成员收藏昵称会有背景不一样
    public long f_receiveGroupId;
    // 官方账号消息是否已读（谁和谁聊天的key）
    public boolean f_sysMsgRead;
    // 官方账号帐号消息ID
    public String f_sysMsgId;
    //是否是表情包 1.动画表情 2.点点满级表情，描述文字下面加表情（和下面的f_msgSendFrom账号群成员的结合使用）
    public String f_emojiLinks;
    //群成员被踢 0是查找全部的群成员 -1是过滤被踢成员（和上面的f_emojiLinks结合使用）
    public int f_msgSendFrom = 0;
    // 判断消息是否违规 1为正常消息，2为违规消息
    public int f_isIllegal;
    // 合规账号的原始要素
    public String f_originJson;
    // 头衔样式Json
    public String f_typeName;
    // 文字颜色
    public String f_nickNameClickDesc;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {
        f_msgId = rowId;
    }

    @Override
    public long getRowId() {
        return f_msgId;
    }

    @Override
    public String[] getWhereArgs() {
        // Only f_svrId is returned as a where-arg column name; the local f_msgId is not.
        return new String[]{ "f_svrId"};
    }

    /**
     * Mutates and returns the same msgInfo; a null argument returns msgInfo untouched, which may
     * itself be null. The sender icon comes from group.f_fromRoleIcon, not from a user icon field.
     */
    public static MsgInfo initRoleInfoByGroup(MsgInfo msgInfo, Contact group) {
        if (msgInfo == null || group == null) {
            return msgInfo;
        }

        msgInfo.f_sex = group.f_userSex;
        msgInfo.f_vipTips = group.f_vipTips;
        msgInfo.f_nickNameColor = group.f_nickNameColor;
        msgInfo.f_border = group.f_border;
        msgInfo.f_userLevel = group.f_userLevel;
        msgInfo.f_fromUserName = group.f_userName;
        msgInfo.f_fromUserIcon = group.f_fromRoleIcon;
        //联系人中角色相关信息
        msgInfo.f_fromRoleName = group.f_fromRoleName;
        msgInfo.f_fromRoleDesc = group.f_fromRoleDesc;
        msgInfo.f_vest = group.f_vest;
        msgInfo.f_gameId = group.f_gameId;
        msgInfo.f_jumpType = group.f_jumpType;

        return msgInfo;
    }

    /**
     * Copies the same twelve Contact fields that initRoleInfoByGroup reads, so one Contact can be
     * refreshed from another; does nothing if either is null.
     */
    public static void initGroupInfoByGroup(Contact groupSrc, Contact groupDest){
        if(groupSrc == null || groupDest == null){
            return;
        }

        groupDest.f_userSex = groupSrc.f_userSex;
        groupDest.f_vipTips = groupSrc.f_vipTips;
        groupDest.f_nickNameColor = groupSrc.f_nickNameColor;
        groupDest.f_border = groupSrc.f_border;
        groupDest.f_userLevel = groupSrc.f_userLevel;
        groupDest.f_userName = groupSrc.f_userName;
        groupDest.f_fromRoleIcon = groupSrc.f_fromRoleIcon;
        //联系人中角色相关信息
        groupDest.f_fromRoleName = groupSrc.f_fromRoleName;
        groupDest.f_fromRoleDesc = groupSrc.f_fromRoleDesc;
        groupDest.f_vest = groupSrc.f_vest;
        groupDest.f_gameId = groupSrc.f_gameId;
        groupDest.f_jumpType = groupSrc.f_jumpType;
    }

    /**
     * Fills only the user-side fields (sex, VIP tips, color, border, user id, level, nickname,
     * avatar); role fields such as f_fromRoleName and f_vest keep their values.
     */
    public static MsgInfo initAppInfoByAppContact(MsgInfo msgInfo, AppContact appContact) {

        if (msgInfo == null || appContact == null) {
            return msgInfo;
        }

        msgInfo.f_sex = appContact.f_sex;
        msgInfo.f_vipTips = appContact.f_vipTips;
        msgInfo.f_nickNameColor = appContact.f_nickNameColor;
        msgInfo.f_border = appContact.f_border;
        msgInfo.f_fromUserId = appContact.f_userId;
        msgInfo.f_userLevel = appContact.f_userLevel;
        msgInfo.f_fromUserName = appContact.f_nickname;
        msgInfo.f_fromUserIcon = appContact.f_avatar;

        return msgInfo;
    }

    public static MsgInfo initRoleInfoByRole(MsgInfo msgInfo, Role role) {
        if (msgInfo == null || role == null) {
            return msgInfo;
        }
        // A vest role shows its own role icon; for other roles f_fromUserIcon keeps whatever value
        // it already had.
        if (role.f_vest == 1) {
            msgInfo.f_fromUserIcon = role.f_roleIcon;
        }
        //联系人中角色相关信息
        msgInfo.f_fromRoleName = role.f_roleName;
        msgInfo.f_fromRoleDesc = role.f_roleDesc;
        msgInfo.f_vest = role.f_vest;
        msgInfo.f_gameId = role.f_gameId;
        msgInfo.f_jumpType = role.f_jumpType;

        return msgInfo;
    }

    /**
     * Builds a partial update keyed by MsgInfo column names, or returns null for a null role. For
     * a non-vest role the user fields come from the current user's own contact. For example,
     * f_vest=0 writes the role name plus the own nickname and avatar, while f_vest=1 writes the
     * role icon and no user fields.
     */
    public static ContentValues getCVFromRole(Role role){
        if(role == null){
            return null;
        }
        ContentValues contentValues = new ContentValues();
        if(role.f_vest == 1){
            contentValues.put("f_fromUserIcon", role.f_roleIcon);
        }
        //联系人中角色相关信息
        contentValues.put("f_fromRoleName", role.f_roleName);
        contentValues.put("f_fromRoleDesc", role.f_roleDesc);
        contentValues.put("f_vest", role.f_vest);
        contentValues.put("f_gameId", role.f_gameId);
        contentValues.put("f_jumpType", role.f_jumpType);

        // If the own contact is not available, only the role fields are written and f_fromUserIcon
        // is not put at all.
        if (role.f_vest != 1) {
            AppContact info = AppContactManager.getInstance().getMySelfContact();
            if(info != null){
                contentValues.put("f_sex", info.f_sex);
                contentValues.put("f_vipTips", info.f_vipTips);
                contentValues.put("f_nickNameColor", info.f_nickNameColor);
                contentValues.put("f_border", info.f_border);
                contentValues.put("f_fromUserId",info.f_userId);
                contentValues.put("f_userLevel",info.f_userLevel);
                contentValues.put("f_fromUserName",info.f_nickname);
                contentValues.put("f_fromUserIcon",info.f_avatar);
            }
        }

        return contentValues;
    }

    /**
     * Same shape as getCVFromRole, but the user data comes from the contact itself; returns null
     * for a null contact.
     */
    public static ContentValues getCVFromContact(Contact contact){
        if(contact == null){
            return null;
        }

        ContentValues contentValues = new ContentValues();
        // This condition and the one below are exact complements, so f_fromUserIcon is put exactly
        // once. For example, f_vest=0 with f_userId=0 takes the role icon and skips all user
        // fields, while f_vest=0 with f_userId=42 takes f_userIcon along with the other user
        // fields.
        if(contact.f_vest == 1 || contact.f_userId <= 0){
            contentValues.put("f_fromUserIcon", contact.f_roleIcon);
        }
        //联系人中角色相关信息
        contentValues.put("f_fromRoleName", contact.f_roleName);
        contentValues.put("f_fromRoleDesc", contact.f_roleDesc);
        contentValues.put("f_vest", contact.f_vest);
        contentValues.put("f_gameId", contact.f_gameId);
        contentValues.put("f_jumpType", contact.f_jumpType);

        if (contact.f_vest != 1 && contact.f_userId > 0) {
            contentValues.put("f_sex", contact.f_userSex);
            contentValues.put("f_vipTips", contact.f_vipTips);
            contentValues.put("f_nickNameColor", contact.f_nickNameColor);
            contentValues.put("f_border", contact.f_border);
            contentValues.put("f_fromUserId",contact.f_userId);
            contentValues.put("f_userLevel",contact.f_userLevel);
            contentValues.put("f_fromUserName",contact.f_userName);
            contentValues.put("f_fromUserIcon",contact.f_userIcon);
        }

        return contentValues;
    }
}
