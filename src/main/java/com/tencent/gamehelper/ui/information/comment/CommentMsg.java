/*
 * Comment message record that copies one server JSON object onto flat public fields and also
 * serves as a database row through DBItem. f_id is the primary key, and the table description is
 * built from the class when it loads. parseCommentMsg fills every field except f_id and
 * f_roleIcon. It uses optString and optInt, so missing keys give empty strings or 0 instead of
 * exceptions, and it reads long values through StringUtils.getJsonLong.
 */
package com.tencent.gamehelper.ui.information.comment;

import com.tencent.gamehelper.model.DBFieldAnnotation;
import com.tencent.gamehelper.model.DBItem;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 评论消息
 */

public class CommentMsg extends DBItem implements Serializable {

    /**
     * Holds the row id given through setRowId; parseCommentMsg leaves it at 0.
     */
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;//主键

    /**
     * dbInfo must be set before CREATE_TABLE reads it; the declaration order here ensures that
     * during static initialisation.
     */
    public static DBInfo dbInfo = initAutoDBInfo(CommentMsg.class);
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    public String f_commentId;//评论Id

    public String f_content;//评论内容
    public long f_commentTime;//评论时间
    public String f_nickname;//发评论的用户名
    public String f_userIcon;//用户头像
    public long f_userId;//用户id
    public long f_roleId;//角色id
    public String f_roleName;//角色名称
    public String f_roleDesc;//角色描述
    /**
     * Filled from the "v" key of the JSON object.
     */
    public String f_vipTips;
    public String f_border;//头像边框
    public int f_vest;
    public String f_userLevel;//用户等级
    public String f_nickNameColor;//昵称颜色
    public String f_roleLevel;//角色等级
    public String f_areaName;//大区名称
    public String f_serverName;//服名称
    public String f_roleJob;//角色职业
    public long f_iInfoId;//资讯id
    public String f_releaseTime;//资讯发布时间
    public String f_title;//资讯标题
    public String f_author;//作者
    public int f_sex;//性别
    public String f_thumbnail;//缩略图
    public int f_online;//在线状态
    public int f_jumpType;//资讯跳转类型
    /**
     * parseCommentMsg never sets this field, so parsed messages leave it null.
     */
    public String f_roleIcon;

    
    /**
     * Returns null only for a null argument; an object that lacks every key still yields a message
     * of empty strings and zeros.
     */
    public static CommentMsg parseCommentMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CommentMsg commentMsg = new CommentMsg();
        commentMsg.f_commentId = jsonObject.optString("commentId");
        commentMsg.f_content = jsonObject.optString("message");
        commentMsg.f_commentTime = StringUtils.getJsonLong(jsonObject, "time");
        commentMsg.f_nickname = jsonObject.optString("nickname");
        commentMsg.f_userIcon = jsonObject.optString("avatar");
        commentMsg.f_userId = StringUtils.getJsonLong(jsonObject, "userId");
        commentMsg.f_roleId = StringUtils.getJsonLong(jsonObject, "roleId");
        commentMsg.f_roleName = jsonObject.optString("roleName");
        commentMsg.f_roleDesc = jsonObject.optString("roleDesc");
        commentMsg.f_vipTips = jsonObject.optString("v");
        commentMsg.f_border = jsonObject.optString("border");
        commentMsg.f_vest = jsonObject.optInt("vest");
        commentMsg.f_userLevel = jsonObject.optString("userLevel");
        commentMsg.f_nickNameColor = jsonObject.optString("color");
        commentMsg.f_roleLevel = jsonObject.optString("level");
        commentMsg.f_areaName = jsonObject.optString("areaName");
        commentMsg.f_serverName = jsonObject.optString("serverName");
        commentMsg.f_roleJob = jsonObject.optString("roleJob");
        commentMsg.f_iInfoId = StringUtils.getJsonLong(jsonObject, "iInfoId");
        commentMsg.f_releaseTime = jsonObject.optString("releaseTime");
        commentMsg.f_title = jsonObject.optString("title");
        commentMsg.f_author = jsonObject.optString("author");
        commentMsg.f_sex = jsonObject.optInt("sex");
        // The thumbnail is read from the "sImageAbbrAddrMiddle" key, not from a key named after
        // the field.
        commentMsg.f_thumbnail = jsonObject.optString("sImageAbbrAddrMiddle");
        commentMsg.f_online = jsonObject.optInt("online");
        commentMsg.f_jumpType = jsonObject.optInt("jumpType");
        return commentMsg;
    }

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
}
