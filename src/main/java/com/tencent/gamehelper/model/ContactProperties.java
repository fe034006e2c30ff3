/*
 * Database row for per-contact settings, with its schema derived by DBItem from the public f_
 * fields. A row is identified by f_roleId, f_belongToRoleId and f_properType together, so one
 * contact holds a separate row per property type and per owning role.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/**
 * 保存置顶和消息免打扰属性
 */

public class ContactProperties extends DBItem implements Serializable {

    private static final long serialVersionUID = -6998066285559072539L;

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(ContactProperties.class);
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id;

    public long f_roleId;
    /**
     * 这个角色属于哪个角色。
     */
    public long f_belongToRoleId;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        f_id = id;
    }

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs() {
        // Fields declared below still become columns, since initAutoDBInfo collects public f_
        // fields wherever they appear.
        return new String[]{"f_roleId", "f_belongToRoleId", "f_properType"};
    }

    public int f_properType;

    /** 消息免打扰 */
    public int f_notifyUnSound;

    public int f_notifyState;

    public int f_olineAwake;


    public long f_pushTopTime;

}
