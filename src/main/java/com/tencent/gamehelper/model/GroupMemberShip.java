/*
 * Links a role to a group as a database row, with value equality over its content fields.
 */
package com.tencent.gamehelper.model;

public class GroupMemberShip extends DBItem {

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(GroupMemberShip.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;
    public int f_order;
    public long f_roleId;
    public long f_belongToGroupId;
    public int f_type;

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
        return new String[]{"f_roleId", "f_belongToGroupId"};
    }

    @Override
    public boolean equals(Object o) {
        // Compares role, group, type and order but ignores f_id, so a loaded row and a new object
        // with the same content are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupMemberShip that = (GroupMemberShip) o;

        if (f_roleId != that.f_roleId) return false;
        if (f_belongToGroupId != that.f_belongToGroupId) return false;
        if (f_type != that.f_type) return false;
        return f_order == that.f_order;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike. Each long is folded to
        // an int by XORing its high and low 32 bits.
        int result = (int) (f_roleId ^ (f_roleId >>> 32));
        result = 31 * result + (int) (f_belongToGroupId ^ (f_belongToGroupId >>> 32));
        result = 31 * result + f_type;
        result = 31 * result + f_order;
        return result;
    }
}
