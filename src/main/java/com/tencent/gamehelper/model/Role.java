/*
 * Holds a cached game role as a DBItem row matched on role id, uin and game id. parseRole fills a
 * role from server JSON, reusing the instance RoleManager already holds for that role id, so
 * parsing changes the shared object in place. toContact copies the display fields into a new
 * Contact. getChatGroupIdList decodes the quoted id list stored in f_chatgGroupIds.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;

import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 角色信息
 */
public class Role extends DBItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int MAX_MATCH_LIST_NUM = 10;

    /**
     * 自动解析的dbInfo,通过@DBFieldAnnotation来注解需要解析的变量
     */
    public static DBInfo dbInfo = initAutoDBInfo(Role.class);
    /**
     * 创表语句
     */
    public static String CREATE_TABLE = getCreateSql(Role.dbInfo);
    /**
     * 满足DBItem的约束条件，bean数据库存储都需要声明id。
     * <p/>
     * 注意：即使id只作为代码里面唯一ID，用途很小，也必须带上。
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public long f_roleId;
    public String f_roleName;
    public String f_roleText;        //角色展示文案
    public String f_roleJob;        //角色职业
    public String f_stringLevel;
    public String f_uin;
    // 账号类型
    public int f_accountType;
    public String f_roleIcon;
    public String f_areaName;
    public String f_serverName;
    public int f_areaId;
    public int f_serverId;
    public String f_disLimit;
    // 是否是登录角色
    public boolean f_main;
    // 是否主角色
    public boolean f_isMainRole;
    public int f_common;
    // 是否屏蔽
    public int f_vest;
    // 是否展示
    public int f_display;
    // 是否收信
    public int f_receive;
    public String f_gameName;
    public int f_gameId;
    public int f_chatStatus;
    public long f_battleGroupId;
    public String f_roleDesc;      // 角色标签
    public String f_openId;
    public int f_friendCount;
    public String f_contactOrder;
    /**
     * This raw text is decoded by getChatGroupIdList, which reads each double-quoted run of digits
     * in it as an id.
     */
    public String f_chatgGroupIds;      // 管理的聊天组
    public String f_chatGroupList;
    public String f_matchlist;
    public int f_order;

    /**
     * 跳转类型标识
     */
    public int f_jumpType;
    /**
     * 后台最新的角色id
     */
    public String f_newOriginalRoleId;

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
        // A role is matched on three fields together, so the same role id under a different uin or
        // game id is a separate row.
        return new String[]{"f_roleId", "f_uin", "f_gameId"};
    }

    /**
     * Collects every run of digits wrapped in double quotes, in order. For example, ["12","345",7]
     * yields [12, 345], because the unquoted 7 is skipped. Null or empty text gives an empty list.
     * A quoted number too large for a long makes Long.parseLong throw NumberFormatException.
     */
    public List<Long> getChatGroupIdList() {
        List<Long> result = new ArrayList<>();
        if (!TextUtils.isEmpty(f_chatgGroupIds)) {
            Pattern pattern = Pattern.compile("\"(\\d+)\"");
            Matcher matcher = pattern.matcher(f_chatgGroupIds);
            while (matcher.find()) {
                String f_chatgGroupId = matcher.group(1);
                result.add(Long.parseLong(f_chatgGroupId));
            }
        }
        return result;
    }

    /**
     * Returns null when the JSON is null or its roleId is not positive. Otherwise it returns the
     * role RoleManager already holds for that id, or a fresh Role, with its fields overwritten
     * from the JSON. f_gameId is not touched here.
     */
    public static Role parseRole(JSONObject json) {
        if (json == null) {
            return null;
        }

        Role role = null;
        long roleId = StringUtils.getJsonLong(json, "roleId");
        if (roleId > 0) {
            // The cached instance is modified directly, so any other holder of this Role sees the
            // new values immediately.
            role = RoleManager.getInstance().getRoleByRoleId(roleId);
            if (role == null) {
                role = new Role();
            }

            role.f_uin = json.optString("uin");
            // Account type is derived from the uin rather than read from the JSON: 1 when
            // ViewUtils.isQqAccount accepts the uin, otherwise 2.
            role.f_accountType = ViewUtils.isQqAccount(role.f_uin) ? 1 : 2;
            role.f_roleId = StringUtils.getJsonLong(json, "roleId");
            String roleName = json.optString("roleName", "");
            role.f_roleName = roleName;
            role.f_stringLevel = json.optString("level");
            role.f_areaId = json.optInt("areaId");
            role.f_areaName = json.optString("areaName", "");
            role.f_serverId = json.optInt("serverId");
            role.f_serverName = json.optString("serverName");
            role.f_main = json.optBoolean("isMainUin");
            role.f_roleIcon = json.optString("roleIcon");
            // common and vest default to 1 when the key is missing, while display, receive and
            // chatStatus default to 0.
            role.f_common = json.optInt("common", 1);
            role.f_vest = json.optInt("vest", 1);
            role.f_display = json.optInt("display");
            // Keys checked with has() keep the cached role's earlier value when the server leaves
            // them out. The unguarded keys above reset to optString's empty string, or to 0 or
            // false.
            if (json.has("isMainRole")) {
                role.f_isMainRole = json.optBoolean("isMainRole");
            }
            role.f_receive = json.optInt("receive");
            role.f_roleJob = json.optString("roleJob");
            role.f_roleDesc = json.optString("roleDesc");
            // The server's originalRoleId is stored as the new original id, not as f_roleId.
            role.f_newOriginalRoleId = json.optString("originalRoleId");
            role.f_chatStatus = json.optInt("chatStatus", 0);
            role.f_openId = json.optString("openid");
            role.f_battleGroupId = StringUtils.getJsonLong(json, "battleGroupId");
            role.f_disLimit = json.optString("disLimit");
            if (json.has("friendCount")) {
                role.f_friendCount = json.optInt("friendCount");
            }
            if (json.has("menu")) {
                role.f_contactOrder = json.optString("menu", "");
            }
            if (json.has("groupIds")) {
                role.f_chatgGroupIds = json.optString("groupIds", "");
            }
            if (json.has("roleText")) {
                role.f_roleText = json.optString("roleText");
            }
        }
        return role;
    }

    /**
     * Only identity and display fields carry over to the Contact, and online status is fixed at 1.
     * Area, server and chat-group data are not copied.
     */
    public Contact toContact() {
        Contact contact = new Contact();
        contact.f_onlineStatus = 1;
        contact.f_roleIcon = f_roleIcon;
        contact.f_roleId = f_roleId;
        contact.f_roleJob = f_roleJob;
        contact.f_roleDesc = f_roleDesc;
        contact.f_roleName = f_roleName;
        contact.f_stringLevel = f_stringLevel;
        contact.f_uin = f_uin;
        contact.f_accountType = f_accountType;
        contact.f_openId = f_openId;
        contact.f_gameId = f_gameId;
        return contact;
    }

    /**
     * Only area name, role id, role name and openId are printed.
     */
    @Override
    public String toString() {
        return "Role{" +
                "f_areaName='" + f_areaName + '\'' +
                ", f_roleId=" + f_roleId +
                ", f_roleName='" + f_roleName + '\'' +
                ", f_openId='" + f_openId + '\'' +
                '}';
    }
}
