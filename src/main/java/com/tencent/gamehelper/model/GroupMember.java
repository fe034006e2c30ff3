/*
 * Stores one group member as a database row, with role details and two online flags.
 */
package com.tencent.gamehelper.model;

public class GroupMember extends DBItem {

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(GroupMember.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);
    
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public String f_uin;
    public long f_belongToGroupId;
    public int f_order;
    public long f_roleId;
    public String f_roleName;
    public String f_roleIcon;
    public int f_gameOnline;
    public int f_appOnline;
    public String f_stringLevel;
    public String f_roleJob; 

    public DBInfo getDBInfo() {
        return dbInfo;
    }

    public void setRowId(long id) {
        this.f_id = id;
    }

    public long getRowId() {
        return this.f_id;
    }

    public String[] getWhereArgs() {
        // The match columns are the group and the role. The f_id row key is kept separately.
        return new String[] { "f_belongToGroupId", "f_roleId" };
    }
}
