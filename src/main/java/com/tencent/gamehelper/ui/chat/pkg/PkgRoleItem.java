/*
 * Plain data holder for one role's entry in a red-packet record, pairing role details with user
 * details and the amount received. The JSON constructor fills every field with opt-style reads, so
 * missing keys give 0, false or an empty string. A null object leaves all fields at their Java
 * defaults, just as the no-argument constructor does.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import com.tencent.gamehelper.utils.StringUtils;

import org.json.JSONObject;

public class PkgRoleItem {

    public String areaName;                  // 大区
    public String serverName;               // 服
    public String roleName;             // 角色名
    public String roleJob;              // 角色职业
    public String border;             // 角色头像边框类型
    public String color;             // 角色名字颜色
    public int vest;             // 马甲
    public String level;             // 角色等级
    public String roleIcon;           // 角色头像
    public long roleId;               // 角色id
    public String vipFlag;            // 角色VIP标识
    public String roleDesc;           // 角色描述
    public long userId;               //用户id
    public String nickname;           // 用户昵称
    public String avatar;          // 用户头像
    public String userLevel;           // 用户等级
    public int sex;                    // 用户性别
    public int online;         // 用户在线状态
    public long time;                   // 日期（时间戳）
    /**
     * Whole units; PkgDetailAdapter prints it directly in front of the currency name.
     */
    public int packet;               // 红包金额
    public int receiverType;
    public String moneyId;                // 红包id
    /**
     * PkgDetailAdapter shows its best-luck mark only when this is true.
     */
    public boolean bestLuck;          // 是否是手气最佳
    public int jumpType;// 用户端跳转类型

    public PkgRoleItem(){

    }

    public PkgRoleItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Multiplied by 1000 in long arithmetic before storing, e.g. 1,600,000,000 becomes
            // 1,600,000,000,000.
            this.time = StringUtils.getJsonLong(jsonObject,"time") * 1000L;

            this.roleId = StringUtils.getJsonLong(jsonObject,"roleId");
            this.roleIcon = jsonObject.optString("roleIcon");
            this.roleName = jsonObject.optString("roleName");
            this.roleJob = jsonObject.optString("roleJob");
            this.level = jsonObject.optString("level");
            this.areaName = jsonObject.optString("areaName");
            this.serverName = jsonObject.optString("serverName");
            this.packet = jsonObject.optInt("packet");
            this.receiverType = jsonObject.optInt("receiverType");
            this.moneyId = jsonObject.optString("moneyId");
            this.bestLuck = jsonObject.optBoolean("bestLuck");

            this.userId = jsonObject.optLong("userId");
            this.nickname = jsonObject.optString("nickname");
            this.avatar = jsonObject.optString("avatar");
            this.roleDesc = jsonObject.optString("roleDesc");
            this.sex = jsonObject.optInt("sex");
            this.border = jsonObject.optString("border");
            // The VIP flag comes from the short key "v", not from "vipFlag".
            this.vipFlag = jsonObject.optString("v");

            this.color = jsonObject.optString("color");
            this.vest = jsonObject.optInt("vest");
            this.userLevel = jsonObject.optString("userLevel");
            this.online = jsonObject.optInt("online");
            this.jumpType = jsonObject.optInt("jumpType");
        }
    }
}
