/*
 * Caches a user's personal profile as a DBItem row: nickname, avatar, border, sex, description,
 * background, level, VIP tips, name color, and jump and add settings. initFromJson fills it from a
 * server JSON object plus a user id supplied by the caller. getWhereArgs names f_userId, and row
 * ids land in f_id.
 */
package com.tencent.gamehelper.model;

import org.json.JSONObject;

public class MomentPersonalData extends DBItem {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(MomentPersonalData.class);

    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    /**
     * Set from the userId argument of initFromJson rather than from the JSON.
     */
    public String f_userId;

    public String f_name;

    public String f_avatar;

    public String f_border;

    public int f_sex;

    public String f_describe;

    public String f_background;

    /**
     * Not filled by initFromJson, so it stays 0 on objects built there.
     */
    public int f_visitCount;

    public String f_userLevel;

    public String f_vipTips;

    public String f_nickNameColor;

    public int f_jumpType;

    public int f_canAdd;

    public String f_canAddTip;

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
        return new String[] {"f_userId"};
    }

    /**
     * Returns null for a null object; otherwise a missing key gives an empty string or 0, so no
     * string field read from the JSON ends up null.
     */
    public static MomentPersonalData initFromJson(JSONObject obj, String userId) {
        if (obj == null) {
            return null;
        }
        MomentPersonalData data = new MomentPersonalData();
        data.f_userId = userId;
        data.f_name = obj.optString("nickname");
        data.f_avatar = obj.optString("avatar");
        // Server keys differ from field names: desc, bgPic, v and color feed f_describe,
        // f_background, f_vipTips and f_nickNameColor.
        data.f_describe = obj.optString("desc");
        data.f_background = obj.optString("bgPic");
        data.f_userLevel = obj.optString("userLevel");
        data.f_border = obj.optString("border");
        data.f_sex = obj.optInt("sex");
        data.f_vipTips = obj.optString("v");
        data.f_nickNameColor = obj.optString("color");
        data.f_jumpType = obj.optInt("jumpType");
        data.f_canAdd = obj.optInt("canAdd");
        data.f_canAddTip = obj.optString("canAddTip");
        return data;
    }

    @Override
    public String toString() {
        return "MomentPersonalData{" +
                "f_id=" + f_id +
                ", f_userId='" + f_userId + '\'' +
                ", f_name='" + f_name + '\'' +
                ", f_avatar='" + f_avatar + '\'' +
                ", f_border='" + f_border + '\'' +
                ", f_sex=" + f_sex +
                ", f_describe='" + f_describe + '\'' +
                ", f_background='" + f_background + '\'' +
                ", f_visitCount=" + f_visitCount +
                ", f_userLevel='" + f_userLevel + '\'' +
                ", f_vipTips='" + f_vipTips + '\'' +
                ", f_nickNameColor='" + f_nickNameColor + '\'' +
                ", f_jumpType=" + f_jumpType +
                ", f_canAdd=" + f_canAdd +
                ", f_canAddTip='" + f_canAddTip + '\'' +
                '}';
    }
}
