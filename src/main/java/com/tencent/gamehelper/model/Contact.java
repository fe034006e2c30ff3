/*
 * Represents one friend, role or group as a database row and builds it from server JSON. DBItem
 * derives the table from the public f_ fields by reflection. Rows are matched by f_roleId, which
 * holds a role id for people and a group id for groups. Each of the three static parsers first
 * asks ContactManager for the object with that id and overwrites it, so a field a parser sets only
 * under has() keeps the earlier value when the key is absent. parseChatGroupContactV2 also saves
 * the group's subs object in GlobalPreferences rather than in a field.
 */
package com.tencent.gamehelper.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.ContactManager;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人，好友和群的统一。
 */
public class Contact extends DBItem implements Serializable
{
	/**
	 * Private, so initAutoDBInfo leaves it out of the table.
	 */
	private static final long serialVersionUID = -718389775357953737L;
	/**
	 * Built once, at class load, from every public non-final field that starts with f_ or carries
	 * DBFieldAnnotation; this field and CREATE_TABLE fail that test and so are not columns. Adding
	 * such a field adds a column, but CREATE TABLE IF NOT EXISTS leaves an existing table
	 * unchanged.
	 */
	public static DBInfo dbInfo = DBItem.initAutoDBInfo(Contact.class);
	/**
	 * Must stay after dbInfo, because static initializers run in source order and getCreateSql
	 * reads dbInfo.tableName and dbInfo.sql; the text equals dbInfo.createSql.
	 */
	public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);
	
	/**
	 * 自增主键
	 */
	@DBFieldAnnotation(defValue="", primaryKey=1)
	public long	f_id;
	
	/** 账号类型 */
	public int	f_accountType;				// 1:微信; 2:QQ
	
	// roleId为个人的唯一标识。
	/** 角色id，群id也统一使用这个字段，是为了区分群成员和群 */
	public long	f_roleId;
	/** 角色名称 */
	public String	f_roleName;
	/** 群组类型 */
	public int	f_groupType;
	/** 群图标 */
	public String	f_roleIcon;
	/** 等级 */
	public String	f_stringLevel;
	/** 上线状态 */
	public int	f_onlineStatus;
	/** 离线时间 */
	public long f_offlineTime;
	/** 人数 */
	public int	f_friendGroupCount;
	/**
	 * Display text for the group count; parseGroupContact builds it from the online number plus
	 * 人在线 unless onlineNumStr supplies its own text.
	 */
	public String f_friendGroupCountStr;
	/** 角色职业 */
	public String	f_roleJob;
	/** 角色描述 */
	public String f_roleDesc;
	/** uin */
	public String f_uin;
	/** 群角色用户是否可以聊天 */
	public int	f_roleChat;
	/** 用户是否为管理员 */
	public int	f_belongToAdmin;
	/** 持续时间 */
	public int	f_duration;
	/** 用户角色id */
	public long f_userId;
	/** 用户角色openId */
	public String f_openId;
	/** 群id */
	public long f_groupId2;
	public String f_vid;
	public String f_title;
	public String f_imageAddr;
	/** 用户角色名称 */
	public String f_userName;
	/** 用户性别 */
	public int f_userSex;
	public int f_vest;
	/** 群主 */
	public long f_owner;
	public int f_photoDuration;
	/**
	 * Both parsers store 0 when hostType is absent, even on a reused contact.
	 */
	public int f_hostType;
	/** 父群组ID */
	public long f_parentGroupId;
	/** 账号状态 */
	public int f_status;
	public int f_fromRoleRank;
	public String f_nickNameColor;
	public String f_nickNameClickDesc;
	public int f_rank;
	public String f_border;
	/**
	 * The fromRole fields are written only by parseGroupContact; parseContact leaves them as they
	 * were.
	 */
	public String f_fromRoleName;
	public String f_fromRoleLevel;
	public String f_fromRoleJob;
	public String f_fromRoleDesc;
	public String f_fromRoleIcon;
	public String f_userLevel;
	public String f_teamPosData;
	public int f_serverId; 
    /**
     * Stored as 1 or 0 from the JSON booleans watch and battle; a missing key gives 0.
     */
    public int f_watch;
    public int f_battle;
    public String f_newOriginalRoleId;
    /** 用户头像 */
    public String f_userIcon;
    /** 游戏Id */
    public int f_gameId;
    public String f_subs;
    /** 群组成员的头像地址 */
    public String f_memberIcon;
    /** 群组成员的数量 */
    public int f_memberCount;
    /** 群组成员信息的描述 */
    public String f_memberDesc;
    /** 最后一条消息 */
    public String f_lastMessage;
    /** vip信息 */
    public String f_vipTips;
    /** 跳转类型 */
    public int f_jumpType;
    /** 群人数描述 */
    public String f_roleText;

    /** 离线时间 */
    public String f_offlineTimeStr;

    /** 好友上线通知 */
    public int f_noitfyOnlie = -1;

    /**
     * Every instance returns the same static descriptor, so the schema work happens once per
     * class.
     */
    @Override
    public DBInfo getDBInfo()
    {
        return dbInfo;
    }

	/**
	 * The database row id lives in f_id, the autoincrement key.
	 */
	@Override
	public void setRowId(long rowId)
	{
		this.f_id = rowId;
	}

	@Override
	public long getRowId()
	{
		return this.f_id;
	}
	
	/**
	 * Updates and deletes select on f_roleId rather than f_id, so getWhereSql yields "f_roleId =
	 * ?" and getWhereArgsValue gives the id as text, for example "1001".
	 */
	@Override
	public String[] getWhereArgs()
	{
		return new String[] {"f_roleId"};
	}
	
	
	/** 
	 * 覆盖了，只有ContentValues相同，就可以说明相同
	 */
	@Override
	public boolean equals(Object o)
	{
		// Only keys present in the argument's values are compared. getContentValues drops f_id
		// when it is 0 or less, so when the argument has no positive f_id, equal data matches
		// whatever f_id this object holds.
		if (o == null || !(o instanceof Contact))
		{
			return false;
		}
		
		Contact anotherContact = (Contact)o;
		
		ContentValues otherValues = anotherContact.getContentValues();
		ContentValues ownValues = this.getContentValues();
		
		Iterator<Map.Entry<String, Object>> iterator = otherValues.valueSet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, Object> entry = iterator.next();
			
			String key = entry.getKey();
			Object otherValue = entry.getValue();
			
			Object ownValue = ownValues.get(key);
			
            // A null in the argument matches only a null here; a non-null value uses equals, and a
            // key absent here reads as null and fails.
            if (otherValue != null && !otherValue.equals(ownValue))
            {
            	return false;
            }
            if (otherValue == null && ownValue != null)
            {
            	return false;
            }
		}
		
		return true;
	}

	/**
	 * Folds the 64-bit id the way Long.hashCode does: f_roleId 0x100000002 gives 0x100000002 ^ 0x1
	 * = 0x100000003, which casts to int 3.
	 */
	@Override
	public int hashCode()
	{
		// f_roleId is always a compared column, so equal contacts share it; f_id may be absent.
		return (int) (f_roleId ^ (f_roleId >>> 32));
	}

	/**
	 * Returns null for null data. Fields set without a has() check are overwritten even when their
	 * key is missing, with optString giving an empty string and optInt 0.
	 */
	public static Contact parseContact(JSONObject data) {
		Contact contact = null;
		if (data != null) {
			long roleId = StringUtils.getJsonLong(data, "roleId");
			contact = ContactManager.getInstance().getContact(roleId);
			if (contact == null) {
				contact = new Contact();
			}
			contact.f_roleId = roleId;
			contact.f_roleName = data.optString("roleName");
			contact.f_roleIcon = data.optString("avatar");
			// An explicit online value wins. Otherwise gameOnline 1 gives status 3, and failing
			// that appOnline 1 gives 1, so {gameOnline:1, appOnline:1} becomes 3. With none of
			// these keys the previous status stays.
			if (data.has("online")) {
				contact.f_onlineStatus = data.optInt("online");
			} else if (data.optInt("gameOnline") == 1) {
				contact.f_onlineStatus = 3;
			} else if (data.optInt("appOnline") == 1) {
				contact.f_onlineStatus = 1;
			}
			if (data.has("offlineTime")) {
				contact.f_offlineTimeStr = data.optString("offlineTime");
			}
			contact.f_stringLevel = data.optString("level");
			contact.f_roleJob = data.optString("roleJob", "");
			contact.f_roleDesc = data.optString("roleDesc", "");
			contact.f_uin = data.optString("uin");
			// Account type is 1 when ViewUtils.isPositiveNumber accepts the uin and 2 otherwise.
			contact.f_accountType = ViewUtils.isPositiveNumber(contact.f_uin) ? 1 : 2;
			contact.f_openId = data.optString("openid");
			
			contact.f_hostType = data.optInt("hostType", 0);
			
			contact.f_rank = data.optInt("rank");
			contact.f_border = data.optString("border");
			contact.f_userLevel = data.optString("userLevel");
			
			
			if (data.has("nickname")) {
				contact.f_userName = data.optString("nickname");
			}
			// 用户头像
			if (data.has("avatar")) {
				// avatar feeds both f_roleIcon, which is always written, and f_userIcon, which is
				// written only when the key exists.
				contact.f_userIcon = data.optString("avatar");
			}
			if (data.has("userId")) {
				contact.f_userId = StringUtils.getJsonLong(data, "userId");
			}
			if (data.has("sex")) {
				contact.f_userSex = data.optInt("sex");
			}
			if (data.has("vest")) {
				contact.f_vest = data.optInt("vest");
			}
			if (data.has("serverId")) {
				contact.f_serverId = data.optInt("serverId");
			}
			contact.f_watch = data.optBoolean("watch") ? 1 : 0;
			contact.f_battle = data.optBoolean("battle") ? 1 : 0;
			if (data.has("originalRoleId")) {
				contact.f_newOriginalRoleId = data.optString("originalRoleId");
			}
			
			if (data.has("gameId")) {
				contact.f_gameId = data.optInt("gameId");
			}
			contact.f_vipTips = data.optString("v");
			contact.f_jumpType = data.optInt("jumpType");
			if (data.has("roleText")) {
				contact.f_roleText = data.optString("roleText");
			}
			if (data.has("notify")) {
				// Falls back to -1, the field's initial value, when notify is present but not a
				// number.
				contact.f_noitfyOnlie = data.optInt("notify", -1);
			}
			contact.f_nickNameColor = data.optString("color");
		}
		return contact;
	}

	/**
	 * Returns null unless the object has groupId. The group id is stored in f_roleId, so groups
	 * share the lookup column with roles.
	 */
	public static Contact parseGroupContact(JSONObject array) {
		Contact contact = null;
		if (array != null && array.has("groupId")) {
			long roleId = StringUtils.getJsonLong(array, "groupId");
			contact = ContactManager.getInstance().getContact(roleId);
			if (contact == null) {
				contact = new Contact();
			}
			contact.f_roleId = roleId;
			contact.f_roleName = array.optString("groupName");
			// onlineNum overrides count: {count:50, onlineNum:7} leaves f_friendGroupCount at 7
			// and the text at 7人在线, which onlineNumStr can still replace.
			contact.f_friendGroupCount = array.optInt("count");
			if (array.has("onlineNum")) {
				contact.f_friendGroupCount = array.optInt("onlineNum");
				contact.f_friendGroupCountStr = contact.f_friendGroupCount + "人在线";
			}
			if (array.has("onlineNumStr")) {
				contact.f_friendGroupCountStr = array.optString("onlineNumStr");
			}
			contact.f_groupType = array.optInt("groupType");
			contact.f_roleIcon = array.optString("groupIcon");
			// When roleIcons parses as a non-empty JSON array, f_roleIcon holds that array's text
			// in place of groupIcon. An empty array, or a parse failure (which is only printed),
			// keeps groupIcon.
			if (array.has("roleIcons")) {
				try {
					JSONArray jsonArray = new JSONArray(array.optString("roleIcons"));
					if (jsonArray.length() > 0) {
						contact.f_roleIcon = array.optString("roleIcons");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			contact.f_roleChat = array.optBoolean("roleChat") ? 1 : 0;
			contact.f_belongToAdmin = array.optInt("isAdmin");
			contact.f_duration = array.optInt("duration");
			if (array.has("owner")) {
				contact.f_owner = StringUtils.getJsonLong(array, "owner");
			}
			contact.f_photoDuration = array.optInt("photoDuration");
			contact.f_hostType = array.optInt("hostType", 0);
			if (array.has("gameId")) {
				contact.f_gameId = array.optInt("gameId");
			}
			if (array.has("memberIcon")) {
				// Saved as JSON text only when memberIcon is an array; any other type leaves the
				// previous value.
				JSONArray subsList = array.optJSONArray("memberIcon");
				if (subsList != null) {
					contact.f_memberIcon = subsList.toString();
				}
			}

			contact.f_memberCount = array.optInt("memberCount",0);
			
			if (array.has("memberDesc")) {
				contact.f_memberDesc= array.optString("memberDesc");
			}
			if (array.has("lastMessage")) {
				contact.f_lastMessage = array.optString("lastMessage");
			}
			contact.f_vipTips = array.optString("v");
			contact.f_jumpType = array.optInt("jumpType");
			contact.f_fromRoleRank = array.optInt("fromRoleRank");
			contact.f_fromRoleName = array.optString("fromRoleName");
			contact.f_fromRoleDesc = array.optString("fromRoleDesc");
			contact.f_vest = array.optInt("vest");
			// Read from fromRoleSex here, while parseContact reads sex.
			contact.f_userSex = array.optInt("fromRoleSex");
			contact.f_vipTips = array.optString("v");
			contact.f_nickNameColor = array.optString("color");
			contact.f_border = array.optString("border");
			contact.f_userLevel = array.optString("userLevel");
			// avatar is preferred; an empty or missing avatar falls back to fromRoleIcon.
			contact.f_fromRoleIcon = array.optString("avatar");
			if (TextUtils.isEmpty(contact.f_fromRoleIcon)) {
				contact.f_fromRoleIcon = array.optString("fromRoleIcon");
			}
			contact.f_userName = array.optString("nickname");
		}
		return contact;
	}

	/**
	 * Fills only the id, name, icon and type. A subs object is saved as JSON text in
	 * GlobalPreferences under CHAT_ROOM_SUB_CONTACT_<roleId>_<groupId>, so roleId 12 with groupId
	 * 34 uses CHAT_ROOM_SUB_CONTACT_12_34. A missing or non-object subs writes nothing.
	 */
	public static Contact parseChatGroupContactV2(JSONObject data, long groupId) {
		Contact contact = null;
		if (data != null && data.has("groupId")) {
			long roleId = StringUtils.getJsonLong(data, "groupId");
			contact = ContactManager.getInstance().getContact(roleId);
			if (contact == null) {
				contact = new Contact();
			}
			contact.f_roleId = roleId;
			contact.f_roleName = data.optString("groupName");
			contact.f_roleIcon = data.optString("groupIcon");
			contact.f_groupType = data.optInt("groupType");
			JSONObject subs = data.optJSONObject("subs");
			if (subs != null) {
				GlobalPreferences.getInstance().putString("CHAT_ROOM_SUB_CONTACT_" + contact.f_roleId + "_" + groupId, subs.toString());
			}
		}
		return contact;
	}
	
	@Override
	public String toString() {
		// Lists the fields by name and value, with strings quoted, so a null string shows as
		// 'null'.
		return "Contact{" +
				"f_id=" + f_id +
				", f_accountType=" + f_accountType +
				", f_roleId=" + f_roleId +
				", f_roleName='" + f_roleName + '\'' +
				", f_groupType=" + f_groupType +
				", f_roleIcon='" + f_roleIcon + '\'' +
				", f_stringLevel='" + f_stringLevel + '\'' +
				", f_onlineStatus=" + f_onlineStatus +
				", f_offlineTime=" + f_offlineTime +
				", f_friendGroupCount=" + f_friendGroupCount +
				", f_friendGroupCountStr='" + f_friendGroupCountStr + '\'' +
				", f_roleJob='" + f_roleJob + '\'' +
				", f_roleDesc='" + f_roleDesc + '\'' +
				", f_uin='" + f_uin + '\'' +
				", f_roleChat=" + f_roleChat +
				", f_belongToAdmin=" + f_belongToAdmin +
				", f_duration=" + f_duration +
				", f_userId=" + f_userId +
				", f_openId='" + f_openId + '\'' +
				", f_groupId2=" + f_groupId2 +
				", f_vid='" + f_vid + '\'' +
				", f_title='" + f_title + '\'' +
				", f_imageAddr='" + f_imageAddr + '\'' +
				", f_userName='" + f_userName + '\'' +
				", f_userSex=" + f_userSex +
				", f_vest=" + f_vest +
				", f_owner=" + f_owner +
				", f_photoDuration=" + f_photoDuration +
				", f_hostType=" + f_hostType +
				", f_parentGroupId=" + f_parentGroupId +
				", f_status=" + f_status +
				", f_fromRoleRank=" + f_fromRoleRank +
				", f_nickNameColor='" + f_nickNameColor + '\'' +
				", f_nickNameClickDesc='" + f_nickNameClickDesc + '\'' +
				", f_rank=" + f_rank +
				", f_border='" + f_border + '\'' +
				", f_fromRoleName='" + f_fromRoleName + '\'' +
				", f_fromRoleLevel='" + f_fromRoleLevel + '\'' +
				", f_fromRoleJob='" + f_fromRoleJob + '\'' +
				", f_fromRoleDesc='" + f_fromRoleDesc + '\'' +
				", f_fromRoleIcon='" + f_fromRoleIcon + '\'' +
				", f_userLevel='" + f_userLevel + '\'' +
				", f_teamPosData='" + f_teamPosData + '\'' +
				", f_serverId=" + f_serverId +
				", f_watch=" + f_watch +
				", f_battle=" + f_battle +
				", f_newOriginalRoleId='" + f_newOriginalRoleId + '\'' +
				", f_userIcon='" + f_userIcon + '\'' +
				", f_gameId=" + f_gameId +
				", f_subs='" + f_subs + '\'' +
				", f_memberIcon='" + f_memberIcon + '\'' +
				", f_memberCount=" + f_memberCount +
				", f_memberDesc='" + f_memberDesc + '\'' +
				", f_lastMessage='" + f_lastMessage + '\'' +
				", f_vipTips='" + f_vipTips + '\'' +
				", f_jumpType=" + f_jumpType +
				", f_roleText='" + f_roleText + '\'' +
				", f_offlineTimeStr='" + f_offlineTimeStr + '\'' +
				", f_noitfyOnlie=" + f_noitfyOnlie +
				'}';
	}
}
