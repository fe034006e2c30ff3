/*
 * Stores a contact's profile, game role and online state as a database row, with f_id as primary
 * key and f_userId reported by getWhereArgs. Two initFromJson builders fill it from server JSON.
 * The id-taking one gets an existing object from AppContactManager, or makes a new one, and sets
 * the profile fields. The JSON-only one reads the id from "userId", delegates to the first, then
 * adds role, online and server fields. isV reports whether vip tips text is present.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class AppContact extends DBItem
{
	/**
	 * Static initializers run in textual order, so dbInfo must stay above CREATE_TABLE, which is
	 * computed from it.
	 */
	public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(AppContact.class);
	public static String CREATE_TABLE = getCreateSql(dbInfo);

	@DBFieldAnnotation(defValue = "", primaryKey = 1)
	public long f_id;

	public long f_userId;

	public String f_nickname;

	public String f_avatar;

	public String f_avatars;

	public int f_sex;

	public int f_sexTimes;

	// 一句话
	public String f_personalMark;

	public String f_dist;

	public int f_location;

	// 相识的游戏文本
	public String f_roleText;

	public long f_totalNum;

	public long f_todayNum;

	public long f_followed;

	// 在我游戏的名字
	public String f_mainRoleName;

	// 在我游戏的等级
	public String f_mainRoleLevel;

	// 在我游戏的职业
	public String f_mainRoleJob;

	// 在我游戏的描述
	public String f_mainRoleDesc;

	public int f_onlineStatus;

	public long f_offlineTime;

    /**
     * Filled from the "offlineTime" key by initFromJson(JSONObject); f_offlineTime itself is set
     * by neither builder.
     */
    public String f_offlineTimeStr; // 用于显示在游戏的离线时间

	public int f_canWatch;

	public int f_canBattle;

	// 在我游戏中的在线状态
	public int f_gameOnline;

	// app在线状态
	public int f_appOnline;

	public long f_mainRoleId;

	public String f_mainRoleIcon;

	public String f_areaName;

	public String f_serverName;

	public String f_visitTime;

	public String f_nobilityLevel;

	public int f_isInteract;
    public int f_isAdmin;

    public String f_userLevel;

	public String f_vipTips; //游戏v头像tips信息
    public String f_nickNameColor;
	public String f_border;//头像背景图
	public int f_jumpType;

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    public void setRowId(long rowId) {
        f_id = rowId;
    }

    public long getRowId() {
        return f_id;
    }

    @Override
    public String[] getWhereArgs() {
        // The key column reported is f_userId, the id both builders set, whereas f_id changes only
        // through setRowId.
        return new String[] {"f_userId"};
    }

	/**
	 * 用户是否为游戏V用户
	 */
	public boolean isV(){
		// Null and empty both count as not V; since the builders read "v" with optString, a
		// missing key gives "" and so false.
		return !TextUtils.isEmpty(f_vipTips);
	}

	/**
	 * When the manager yields an object for id, that object is updated and returned rather than a
	 * new one, so fields this builder doesn't touch keep their previous values.
	 */
	public static AppContact initFromJson(long id, JSONObject json) {
        if (json == null) {
            return null;
        }
        AppContact appContact = AppContactManager.getInstance().getAppContact(id);
        if (appContact == null) {
            appContact = new AppContact();
        }
        // These assignments are unconditional: a key missing from json resets the field to ""
        // (optString) or 0 (optInt, optLong), not to its earlier value.
        appContact.f_avatar = json.optString("avatar");
        appContact.f_nickname = json.optString("nickname");
        appContact.f_sex = json.optInt("sex");
        appContact.f_userId = id;
        appContact.f_userLevel = json.optString("userLevel");
		appContact.f_sexTimes = json.optInt("sexTimes");
        appContact.f_location = json.optInt("location");
        appContact.f_totalNum = json.optLong("totalNum");
        appContact.f_todayNum = json.optLong("todayNum");
        appContact.f_followed = json.optLong("followed");
        appContact.f_vipTips = json.optString("v");
        appContact.f_nickNameColor = json.optString("color");
		appContact.f_border = json.optString("border");
        appContact.f_jumpType = json.optInt("jumpType");
        // Only isInteract and isAdmin are guarded by has, so an absent key leaves the value
        // already held, e.g. 1 from an earlier load.
        if (json.has("isInteract")) {
            appContact.f_isInteract = json.optInt("isInteract");
        }
        if (json.has("isAdmin")) {
            appContact.f_isAdmin = json.optInt("isAdmin");
        }

        return appContact;
    }

	public static AppContact initFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Any id of 0 or below stops parsing with null, before the manager is consulted or an
        // object created.
        long userId = StringUtils.getJsonLong(json,"userId");
        if (userId <= 0) {
            return null;
        }
        AppContact appContact = initFromJson(userId,json);
        if (appContact == null) {
            return null;
        }

        appContact.f_mainRoleJob = json.optString("roleJob");
        // Note the key split: role level comes from "level", while f_userLevel was read from
        // "userLevel" in the delegated call.
        appContact.f_mainRoleLevel = json.optString("level");
        appContact.f_mainRoleDesc = json.optString("roleDesc");
        appContact.f_mainRoleName = json.optString("roleName");
        appContact.f_gameOnline = json.optInt("gameOnline");
        appContact.f_appOnline = json.optInt("appOnline");
        // f_onlineStatus comes from "online", apart from the separate "gameOnline" and "appOnline"
        // flags above.
        appContact.f_onlineStatus = json.optInt("online");
        appContact.f_offlineTimeStr = json.optString("offlineTime");
        appContact.f_mainRoleId = StringUtils.getJsonLong(json,"roleId");
        appContact.f_areaName = json.optString("areaName");
        appContact.f_serverName = json.optString("serverName");
        // f_visitTime is read from the "time" key.
        appContact.f_visitTime = json.optString("time");
        appContact.f_nobilityLevel = json.optString("nobilityLevel");

        if (json.has("isInteract")) {
            appContact.f_isInteract = json.optInt("isInteract");
        }
        if (json.has("isAdmin")) {
            appContact.f_isAdmin = json.optInt("isAdmin");
        }
        return appContact;
    }

    @Override
    public String toString() {
        // Fields are listed by hand; a new field appears here only if added explicitly.
        return "AppContact{" +
                "f_id=" + f_id +
                ", f_userId=" + f_userId +
                ", f_nickname='" + f_nickname + '\'' +
                ", f_avatar='" + f_avatar + '\'' +
                ", f_avatars='" + f_avatars + '\'' +
                ", f_sex=" + f_sex +
                ", f_sexTimes=" + f_sexTimes +
                ", f_personalMark='" + f_personalMark + '\'' +
                ", f_dist='" + f_dist + '\'' +
                ", f_location=" + f_location +
                ", f_roleText='" + f_roleText + '\'' +
                ", f_totalNum=" + f_totalNum +
                ", f_todayNum=" + f_todayNum +
                ", f_followed=" + f_followed +
                ", f_mainRoleName='" + f_mainRoleName + '\'' +
                ", f_mainRoleLevel='" + f_mainRoleLevel + '\'' +
                ", f_mainRoleJob='" + f_mainRoleJob + '\'' +
                ", f_mainRoleDesc='" + f_mainRoleDesc + '\'' +
                ", f_onlineStatus=" + f_onlineStatus +
                ", f_offlineTime=" + f_offlineTime +
                ", f_canWatch=" + f_canWatch +
                ", f_canBattle=" + f_canBattle +
                ", f_gameOnline=" + f_gameOnline +
                ", f_appOnline=" + f_appOnline +
                ", f_mainRoleId=" + f_mainRoleId +
                ", f_mainRoleIcon='" + f_mainRoleIcon + '\'' +
                ", f_areaName='" + f_areaName + '\'' +
                ", f_serverName='" + f_serverName + '\'' +
                ", f_visitTime='" + f_visitTime + '\'' +
                ", f_nobilityLevel='" + f_nobilityLevel + '\'' +
                ", f_isInteract=" + f_isInteract +
                ", f_userLevel='" + f_userLevel + '\'' +
                ", f_vipTips='" + f_vipTips + '\'' +
                ", f_nickNameColor='" + f_nickNameColor + '\'' +
                ", f_border='" + f_border + '\'' +
                ", f_jumpType=" + f_jumpType +
                ", f_offlineTimeStr='" + f_offlineTimeStr + '\'' +
                ", f_isAdmin=" + f_isAdmin +
                '}';
    }
}
