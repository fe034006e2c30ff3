/*
 * Stores one remark text per user id as a DBItem whose row id is kept in f_Id.
 */
package com.tencent.gamehelper.model;

public class UserRemarkItem extends DBItem {

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_Id = -1;

    public long f_userId;
    public String f_remark; // 备注

    public static DBInfo dbInfo = initAutoDBInfo(UserRemarkItem.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        this.f_Id = id;
    }

    @Override
    public long getRowId() {
        return this.f_Id;
    }

    @Override
    public String[] getWhereArgs() {
        // Names only f_userId; f_remark is not in the list.
        return new String[]{"f_userId"};
    }
}
