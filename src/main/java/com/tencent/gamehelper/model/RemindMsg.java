/*
 * Stores an unread or reminder message as a DBItem row, with its schema derived from this class
 * when the class loads. The class is also Serializable, so an instance can be passed whole between
 * components. Rows are looked up only by the server-side message id.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/**
 * 未读、提示消息
 */

public class RemindMsg extends DBItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after fields are added or
     * reordered, as long as the changes stay compatible.
     */
    private static final long serialVersionUID = 8480077083753677388L;

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(RemindMsg.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(RemindMsg.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public String f_group;

    public String f_message;

    public String f_cotent;

    public String f_json;

    /**
     * This is the only field in getWhereArgs, so it is what tells one stored message from another.
     */
    public long f_svrId;

    public String f_singleEvent;

    public String f_combineEvent;

    public String f_remindType;

    public int f_read;

    public int f_gameId;

    public String f_messageType;

    /**
     * 获取解析后的dbInfo
     */
    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * 设置自增id
     */
    @Override
    public void setRowId(long id) {
        f_id = id;
    }

    /**
     * 获取自增id
     */
    @Override
    public long getRowId() {
        return f_id;
    }

    /**
     * 查找数据
     */
    @Override
    public String[] getWhereArgs() {
        // Matching on f_svrId alone means two messages that share a server id map to the same row,
        // whatever their group or game.
        return new String[]{"f_svrId"};
    }

    @Override
    public String toString() {
        // Every persisted field is printed, with string fields quoted, which makes a null print as
        // 'null'.
        return "RemindMsg{" +
                "f_id=" + f_id +
                ", f_group='" + f_group + '\'' +
                ", f_message='" + f_message + '\'' +
                ", f_cotent='" + f_cotent + '\'' +
                ", f_json='" + f_json + '\'' +
                ", f_svrId=" + f_svrId +
                ", f_singleEvent='" + f_singleEvent + '\'' +
                ", f_combineEvent='" + f_combineEvent + '\'' +
                ", f_remindType='" + f_remindType + '\'' +
                ", f_read=" + f_read +
                ", f_gameId=" + f_gameId +
                ", f_messageType='" + f_messageType + '\'' +
                '}';
    }
}
