/*
 * Holds one saved search keyword, with its search time and game id, as a DBItem whose table info
 * and create statement are built once in static fields.
 */
package com.tencent.gamehelper.model;

public class SearchKey extends DBItem {

    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id;

    // 搜索关键字
    public String f_key;

    // 搜索时间
    public long f_searchTime;

    // 所关联的gameId
    public int f_gameId;

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(SearchKey.class);
    /**
     * Static fields initialise in textual order, so dbInfo must stay above this line or
     * getCreateSql would receive null.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    /**
     * The id is dropped and getRowId returns 0, so f_id is never set or read through these two
     * methods.
     */
    @Override
    public void setRowId(long id) {
    }

    @Override
    public long getRowId() {
        return 0;
    }

    @Override
    public String[] getWhereArgs() {
        // Returns a field name, not its value.
        return new String[]{"f_key"};
    }

    @Override
    public String toString() {
        return "SearchKey{" +
                "f_id=" + f_id +
                ", f_key='" + f_key + '\'' +
                ", f_searchTime=" + f_searchTime +
                ", f_gameId=" + f_gameId +
                '}';
    }
}
