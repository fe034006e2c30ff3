/*
 * Maps one subscribable column record between a server JSON object, a Java object and a database
 * row described by a DBInfo built from this class's fields. parseColumnInfo fills the JSON-backed
 * fields and takes three values from its caller, while the row-id accessors tie the database row
 * id to f_id.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ColumnInfo extends DBItem implements Serializable {
    public static DBInfo dbInfo = initAutoDBInfo(ColumnInfo.class);

    /**
     * Computed from dbInfo, which Java initializes first because it is declared earlier, so the
     * two declarations must keep this order.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    /**
     * Primary key of the stored row; getRowId and setRowId read and write it, and parseColumnInfo
     * leaves it at 0.
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    //专栏id
    public long f_columnId;

    public String f_name;

    public String f_icon;

    public String f_author;

    public String f_desc;

    public long f_lastUpdate;//更新信息时间

    public String f_subTotal; //订阅总数，服务器返回的json格式字符串

    public boolean f_isSubscribed;

    public int f_gameId;

    public int f_order;

    public String f_tag;

    /**
     * parseColumnInfo does not set this, so parsed objects start with false.
     */
    public boolean mManualUpdate;

    public long f_nextRemind;

    public long f_userId;

    public int f_jumpType;

    @Override
    public DBInfo getDBInfo() {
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
    public String[] getWhereArgs() {
        // Returns the field name f_columnId itself, not its value.
        return new String[]{"f_columnId"};
    }

    /**
     * Returns null for null input; keys absent from the JSON become 0 or the empty string through
     * the opt* defaults, so no JSON exception escapes.
     */
    public static ColumnInfo parseColumnInfo(JSONObject jsonObject, int gameId, boolean isSubscribed, int order) {
        if (jsonObject == null)
            return null;

        ColumnInfo columnInfo = new ColumnInfo();
        columnInfo.f_columnId = jsonObject.optInt("columnId");
        columnInfo.f_name = jsonObject.optString("name");
        columnInfo.f_icon = jsonObject.optString("icon");
        columnInfo.f_author = jsonObject.optString("author");
        columnInfo.f_desc = jsonObject.optString("desc");
        columnInfo.f_lastUpdate = jsonObject.optInt("lastUpdate");
        columnInfo.f_subTotal = jsonObject.optString("subTotal");
        // These three come from the arguments rather than from the JSON.
        columnInfo.f_gameId = gameId;
        columnInfo.f_isSubscribed = isSubscribed;
        columnInfo.f_order = order;
        columnInfo.f_tag = jsonObject.optString("tag");
        columnInfo.f_nextRemind = jsonObject.optLong("nextRemind");
        columnInfo.f_userId = jsonObject.optLong("userId");
        columnInfo.f_jumpType = jsonObject.optInt("jumpType");
        return columnInfo;
    }

    @Override
    public String toString() {
        return "ColumnInfo{" +
                "f_id=" + f_id +
                ", f_columnId=" + f_columnId +
                ", f_name='" + f_name + '\'' +
                ", f_icon='" + f_icon + '\'' +
                ", f_author='" + f_author + '\'' +
                ", f_desc='" + f_desc + '\'' +
                ", f_lastUpdate=" + f_lastUpdate +
                ", f_subTotal='" + f_subTotal + '\'' +
                ", f_isSubscribed=" + f_isSubscribed +
                ", f_gameId=" + f_gameId +
                ", f_order=" + f_order +
                ", f_tag='" + f_tag + '\'' +
                ", mManualUpdate=" + mManualUpdate +
                ", f_nextRemind=" + f_nextRemind +
                ", f_userId=" + f_userId +
                ", f_jumpType=" + f_jumpType +
                '}';
    }
}
