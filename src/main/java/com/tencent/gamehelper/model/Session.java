/*
 * Describes one chat session row: the owning role, the peer role or group, the latest message's
 * content, id, status and time, the unread count and the pin time. dbInfo and CREATE_TABLE are
 * built once from Session.class, and getDBInfo returns that shared dbInfo for every instance.
 * setRowId and getRowId map the row id directly onto f_id.
 */
package com.tencent.gamehelper.model;

public class Session extends DBItem {

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id;

    // 所属角色Id
    public long f_belongRoleId;

    public long f_roleId;
    public String f_roleName;
    public long f_groupId;
    // 会话列表中显示的内容
    public String f_showContent;
    public String f_msgContent;
    public long f_msgId;
    // 消息状态
    public int f_msgStatus;
    public long f_lastMsgUpdateTime;
    public int f_newMsg; // 未读消息数量
    public long f_pushTopTime;
    public String f_emojiLinks;
    public int f_msgType;
    public int f_sessionType; // 会话类型

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(Session.class);
    /**
     * Declared after dbInfo on purpose, since static initialisers run top to bottom; moving it
     * above would pass a null dbInfo to getCreateSql.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        this.f_id = id;
    }

    @Override
    public long getRowId() {
        return this.f_id;
    }

    @Override
    public String[] getWhereArgs() {
        // Three field names, not values: owner role, peer role and session type; f_id and
        // f_groupId are not among them.
        return new String[]{"f_belongRoleId", "f_roleId", "f_sessionType"};
    }

    @Override
    public String toString() {
        return "Session{" +
                "f_id=" + f_id +
                ", f_belongRoleId=" + f_belongRoleId +
                ", f_roleId=" + f_roleId +
                ", f_roleName='" + f_roleName + '\'' +
                ", f_groupId=" + f_groupId +
                ", f_showContent='" + f_showContent + '\'' +
                ", f_msgContent='" + f_msgContent + '\'' +
                ", f_msgId=" + f_msgId +
                ", f_msgStatus=" + f_msgStatus +
                ", f_lastMsgUpdateTime=" + f_lastMsgUpdateTime +
                ", f_newMsg=" + f_newMsg +
                ", f_pushTopTime=" + f_pushTopTime +
                ", f_emojiLinks='" + f_emojiLinks + '\'' +
                ", f_msgType=" + f_msgType +
                ", f_sessionType=" + f_sessionType +
                '}';
    }
}
