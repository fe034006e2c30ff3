/*
 * Stores a user's remark text for one role as a DBItem row, looked up by role id alone.
 */
package com.tencent.gamehelper.model;

/**
 * 角色备注信息
 */

public class RoleRemarkItem extends DBItem {

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(RoleRemarkItem.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(RoleRemarkItem.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public long f_roleId;
    public String f_remark;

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
        // Only the role id is matched, so each role has at most one remark row to match against.
        return new String[]{"f_roleId"};
    }
}
