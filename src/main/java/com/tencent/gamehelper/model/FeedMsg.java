/*
 * Holds one feed notification as a database row. parseJson builds it from a server object and
 * toJSON writes it back out. The two methods use different key names for several fields, so
 * toJSON's output does not have the shape parseJson reads. f_gameId, f_momentText, f_thumbnail,
 * type and contentForm are filled by neither method.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedMsg extends DBItem implements Serializable {

    /**
     * dbInfo must be set before CREATE_TABLE reads it, because static fields initialise in source
     * order.
     */
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(FeedMsg.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);
    /**
     * A fixed serialVersionUID keeps objects serialised earlier readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -8714703729747755172L;

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public long f_feedId;
    public long f_roleId;
    public long f_userId;
    public long f_gameId;
    public String f_roleIcon;
    public String f_name;
    public int f_sex;
    public String f_vipTips;
    public String f_nickNameColor;
    public String f_userLevel;
    public int f_jumpType; // 跳转到哪儿
    public long f_replyRoleId;
    public long f_replyUserId;
    public String f_replyName;
    public String f_replyVipTips;
    public String f_replyNickNameColor;
    public String f_replyUserLevel;
    public int f_replyJumpType; // 跳转到哪儿
    public long f_time;
    public int f_type;  // 消息类型
    public String f_text;
    public String f_timeDesc;
    public String f_momentText; // 被点赞或者被评论动态的文字标题
    public String f_thumbnail;  // 如果被点赞或者被评论的动态是图片动态，图片用这个字段
    public String f_links;
    public long f_commentId;    // 评论唯一Id

    public int type;    // f_type的补充
    public Object contentForm;

    @Override
    public String toString() {
        return "FeedMsg{" +
                "f_Id=" + f_Id +
                ", f_feedId=" + f_feedId +
                ", f_roleId=" + f_roleId +
                ", f_userId=" + f_userId +
                ", f_gameId=" + f_gameId +
                ", f_roleIcon='" + f_roleIcon + '\'' +
                ", f_name='" + f_name + '\'' +
                ", f_sex=" + f_sex +
                ", f_vipTips='" + f_vipTips + '\'' +
                ", f_nickNameColor='" + f_nickNameColor + '\'' +
                ", f_userLevel='" + f_userLevel + '\'' +
                ", f_jumpType=" + f_jumpType +
                ", f_time=" + f_time +
                ", f_timeDesc='" + f_timeDesc + '\'' +
                ", f_type=" + f_type +
                ", f_text='" + f_text + '\'' +
                ", f_replyRoleId=" + f_replyRoleId +
                ", f_replyUserId=" + f_replyUserId +
                ", f_replyName='" + f_replyName + '\'' +
                ", f_replyVipTips='" + f_replyVipTips + '\'' +
                ", f_replyNickNameColor='" + f_replyNickNameColor + '\'' +
                ", f_replyUserLevel='" + f_replyUserLevel + '\'' +
                ", f_replyJumpType=" + f_replyJumpType +
                ", f_momentText='" + f_momentText + '\'' +
                ", f_thumbnail='" + f_thumbnail + '\'' +
                ", f_links='" + f_links + '\'' +
                ", f_commentId=" + f_commentId +
                ", type=" + type +
                ", contentForm=" + contentForm +
                '}';
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long id) {
        this.f_Id = id;
    }

    @Override
    public long getRowId() {
        return this.f_Id;
    }

    @Override
    public String[] getWhereArgs() {
        // Three column names are returned, so a message is matched on post, message type and role
        // together rather than on f_feedId alone.
        return new String[]{"f_feedId", "f_type", "f_roleId"};
    }

    public static FeedMsg parseJson(JSONObject json) {
        // Null input gives null rather than an empty message, so callers must check the result.
        if (json == null) {
            return null;
        }
        FeedMsg msg = new FeedMsg();
        // Long ids and the time go through StringUtils.getJsonLong instead of optLong. Strings and
        // ints fall back to the org.json defaults of "" and 0 when a key is missing.
        msg.f_feedId = StringUtils.getJsonLong(json, "momentId");
        msg.f_roleId = StringUtils.getJsonLong(json, "roleId");
        msg.f_userId = StringUtils.getJsonLong(json, "userId");
        msg.f_roleIcon = json.optString("roleIcon");
        msg.f_name = json.optString("name");
        msg.f_sex = json.optInt("sex");
        msg.f_vipTips = json.optString("v");
        msg.f_nickNameColor = json.optString("color");
        msg.f_userLevel = json.optString("userLevel");
        msg.f_jumpType = json.optInt("jumpType");

        msg.f_replyRoleId = StringUtils.getJsonLong(json, "replyRoleId");
        msg.f_replyUserId = StringUtils.getJsonLong(json, "replyUserId");
        msg.f_replyName = json.optString("replyName");
        msg.f_replyVipTips = json.optString("replyV");
        msg.f_replyNickNameColor = json.optString("replyColor");
        msg.f_replyUserLevel = json.optString("replyUserLevel");
        msg.f_replyJumpType = json.optInt("replyJumpType");
        msg.f_time = StringUtils.getJsonLong(json, "time");
        msg.f_type = json.optInt("type");
        msg.f_text = json.optString("text");
        msg.f_timeDesc = json.optString("timeDesc");
        msg.f_links = json.optString("links");
        msg.f_commentId = StringUtils.getJsonLong(json, "commentId");
        return msg;
    }

    public static JSONObject toJSON(FeedMsg msg) {
        // Writes feedId, vipTips, nickNameColor, replyVipTips and replyNickNameColor where
        // parseJson reads momentId, v, color, replyV and replyColor. org.json's put removes the
        // key when the value is null, so unset strings are left out.
        JSONObject json = new JSONObject();
        // A JSONException from put stops the writes early. The partly filled object is still
        // returned, never null.
        try {
            json.put("feedId", msg.f_feedId);
            json.put("roleId", msg.f_roleId);
            json.put("userId", msg.f_userId);
            json.put("roleIcon", msg.f_roleIcon);
            json.put("name", msg.f_name);
            json.put("sex", msg.f_sex);
            json.put("vipTips", msg.f_vipTips);
            json.put("nickNameColor", msg.f_nickNameColor);
            json.put("userLevel", msg.f_userLevel);
            json.put("jumpType", msg.f_jumpType);
            json.put("replyRoleId", msg.f_replyRoleId);
            json.put("replyUserId", msg.f_replyUserId);
            json.put("replyName", msg.f_replyName);
            json.put("replyVipTips", msg.f_replyVipTips);
            json.put("replyNickNameColor", msg.f_replyNickNameColor);
            json.put("replyUserLevel", msg.f_replyUserLevel);
            json.put("replyJumpType", msg.f_replyJumpType);
            json.put("time", msg.f_time);
            json.put("type", msg.f_type);
            json.put("text", msg.f_text);
            json.put("timeDesc", msg.f_timeDesc);
            json.put("links", msg.f_links);
            json.put("commentId", msg.f_commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
