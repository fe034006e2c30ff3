/*
 * Stores one official account for a game as a DBItem row, with name, icon, follow state, menu
 * JSON, notice and welcome text, and a settings flag. initFromJson builds it from a server object
 * plus the caller's game id. getWhereArgs names f_accountId, and row ids land in f_id.
 */
package com.tencent.gamehelper.model;

import org.json.JSONObject;

public class OfficialAccountsItem extends DBItem {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(OfficialAccountsItem.class);

    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public int f_accountId;

    public int f_gameId;

    public String f_name; // 名字

    public String f_icon; //头像

    public int f_follow; //是否关注 0未关注 1已关注  -1拉黑

    public String f_menus; //菜单json数据

    public String f_notice; // 公告文本

    public String f_welcome;

    /**
     * Read from the JSON key "settings" as an int, and 0 when absent.
     */
    public int f_hassetting;

    /**
     * Not filled by initFromJson, so it stays null on objects built there.
     */
    public String f_settings;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {
        f_id = rowId;
    }

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs(){
        return new String[] {"f_accountId"};
    }

    /**
     * Returns null for a null object. Missing keys give 0 or an empty string, so a missing
     * accountId yields 0 rather than a failure; f_gameId comes from the argument, not the JSON.
     */
    public static OfficialAccountsItem initFromJson(JSONObject obj, int gameId) {
        if (obj == null) {
            return null;
        }
        OfficialAccountsItem item = new OfficialAccountsItem();
        item.f_accountId = obj.optInt("accountId");
        item.f_gameId = gameId;
        item.f_name = obj.optString("name");
        item.f_icon = obj.optString("icon");
        item.f_follow = obj.optInt("follow");
        item.f_menus = obj.optString("menus");
        item.f_notice = obj.optString("notice");
        item.f_welcome = obj.optString("welcome");
        item.f_hassetting = obj.optInt("settings");
        return item;
    }

    @Override
    public String toString() {
        return "OfficialAccountsItem{" +
                "f_id=" + f_id +
                ", f_accountId=" + f_accountId +
                ", f_gameId=" + f_gameId +
                ", f_name='" + f_name + '\'' +
                ", f_icon='" + f_icon + '\'' +
                ", f_follow=" + f_follow +
                ", f_menus='" + f_menus + '\'' +
                ", f_notice='" + f_notice + '\'' +
                ", f_welcome='" + f_welcome + '\'' +
                ", f_hassetting=" + f_hassetting +
                ", f_settings='" + f_settings + '\'' +
                '}';
    }
}
