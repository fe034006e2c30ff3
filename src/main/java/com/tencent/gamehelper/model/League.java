/*
 * Stores one league record per game as a DBItem row, with getWhereArgs naming game id, league id
 * and type. The field comments give the meaning of each value, and f_info and f_leagueInfo are
 * reserved strings.
 */
package com.tencent.gamehelper.model;

public class League extends DBItem {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(League.class);
    /**
     * Declared after dbInfo on purpose: static fields initialize in text order, so getCreateSql
     * would otherwise receive null.
     */
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;                                                   // 主键
    public int f_gameId;                                                // 游戏id
    public long f_leagueId;                                             // 赛事id（全站唯一）
    public int f_type;                                                  // 1:电竞2:足球3:篮球4:网球5:其他6:虚拟
    public String f_info;                                               // 反馈下发给业务侧的信息（预留）
    public String f_leagueInfo;                                         // 赛事信息（暂预留）

    @Override
    public DBItem.DBInfo getDBInfo() {return dbInfo; }

    @Override
    public void setRowId(long rowId) { }

    @Override
    public long getRowId() { return 0; }

    @Override
    public String[] getWhereArgs(){
        // f_type here takes the 1 to 6 codes listed on the field.
        return new String[] { "f_gameId","f_leagueId"  ,"f_type" };
    }

    @Override
    public String toString() {
        return "League{" +
                "f_id=" + f_id +
                ", f_gameId=" + f_gameId +
                ", f_leagueId=" + f_leagueId +
                ", f_type=" + f_type +
                ", f_info='" + f_info + '\'' +
                ", f_leagueInfo='" + f_leagueInfo + '\'' +
                '}';
    }
}
