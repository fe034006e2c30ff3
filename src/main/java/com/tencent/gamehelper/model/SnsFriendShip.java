/*
 * Stores a link between an open id and a role id, with a name and order, as a DBItem whose row id
 * is f_id.
 */
package com.tencent.gamehelper.model;

public class SnsFriendShip extends DBItem {

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id;

    public String f_openId;
    public long f_roleId;
    public String f_snsName;
    public int f_order;

    public static DBInfo dbInfo = initAutoDBInfo(SnsFriendShip.class);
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
        // Two field names, not values; f_snsName and f_order are not in the list.
        return new String[]{"f_openId", "f_roleId"};
    }
}
