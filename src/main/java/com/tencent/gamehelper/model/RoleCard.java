/*
 * Caches a role's card data as raw JSON and extra text in a DBItem row, keyed by role id and game
 * id.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

/**
 * 角色名片关联信息
 */
public class RoleCard extends DBItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(RoleCard.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(RoleCard.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    /**
     * With f_gameId, this is the lookup key from getWhereArgs.
     */
    public long f_roleId;
    public int f_gameId;
    public String f_jsonData;
    public String f_extraData;

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        f_Id = id;
    }

    @Override
    public long getRowId() {
        return f_Id;
    }

    @Override
    public String[] getWhereArgs() {
        // A role has one card row per game, because the lookup pairs role id with game id.
        return new String[]{"f_roleId", "f_gameId"};
    }
}
