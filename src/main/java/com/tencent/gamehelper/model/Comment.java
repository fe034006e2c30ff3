/*
 * Holds one comment parsed from either of two server JSON shapes, stored as a DBItem row and
 * copied through Java serialization. The JSONObject constructor reads the shape with id, content,
 * a nested custom JSON string and a userinfo object, while parseComment reads the flatter shape
 * with commentId, message and friendInfo. Replies are kept as JSON text in f_subCommentInfos:
 * joinSubComment prepends to it, removeSubComment filters it, and getSubCommentList parses its
 * first entries back into Comment objects through parseComment while updating the reply counters
 * on the parent.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;

import com.tencent.gamehelper.ui.information.comment.config.CommentConfig;
import com.tencent.gamehelper.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends DBItem implements Serializable {

    /**
     * Fixed so the serialized form keeps the same version id when fields are added or removed.
     */
    private static final long serialVersionUID = -1834377115069491270L;

    public static DBInfo dbInfo = initAutoDBInfo(Comment.class);

    /**
     * Computed from dbInfo, so it must stay declared after it.
     */
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public String f_userIcon;

    public String f_userName;

    /**
     * Milliseconds when built by the JSONObject constructor, which scales time by 1000;
     * parseComment stores the time value unscaled.
     */
    public long f_commentTime;

    /**
     * parseComment sets it only when like equals 1; the constructor reads isgood as a boolean.
     */
    public boolean f_isGood;

    public String f_content;

    public int f_goodAmount;

    public String f_commentId;

    /**
     * Stays null when parseComment gets no targetid key, while the constructor sets an empty
     * string in that case.
     */
    public String f_targetId;

    public boolean f_isHotComment;

    public String f_userId;

    public String f_roleName;

    public long f_roleId;

    public String f_roleLevel;

    public String f_roleJob;

    public String f_roleIcon;

    public String f_reviewedContent;

    public String f_reviewedName;

    public long f_reviewedId;

    public int f_sex;

    public String f_vipTips;

    public String f_color;

    public String f_border;

    public int f_vest;

    public String f_userLevel;

    /**
     * A JSON array text, newest reply first after joinSubComment, which getSubCommentList parses
     * back into objects.
     */
    public String f_subCommentInfos; //小评论，服务器返回的json串

    public String f_serverName;

    public String f_areaName;

    public String f_replyNickName;

    public long f_replyUserId;

    public long f_replyRoleId;

    public int f_replyVest;

    public int f_replyJumpType;

    public String f_replyRoleName;

    public int f_type;

    public int f_moreReply;

    public String f_parentCommentId;

    public long f_iInfoId;

    /**
     * Set by getSubCommentList to the number of entries in f_subCommentInfos.
     */
    public int f_totalReplyNum;

    public String f_subReplyCommentId;

    /**
     * parseComment always sets it to 1.
     */
    public int f_isNew;

    public String f_support;

    public int f_supportColor;

    public String f_roleDesc;

    public int f_online;

    public int f_jumpType;

    /**
     * How many replies getSubCommentList turns into objects; 0 means use the CommentConfig
     * default, and the value is capped at the stored count.
     */
    public int showReplyNum;

    public List<Comment> subCommentList;

    public Comment() {

    }

    /**
     * Null input leaves every field at its default.
     */
    public Comment(JSONObject jsonObject) {
        if (jsonObject != null) {
            f_commentId = jsonObject.optString("id");
            f_content = jsonObject.optString("content");
            // Scales by 1000, so a time of 1700 becomes 1700000.
            f_commentTime = StringUtils.getJsonLong(jsonObject, "time") * 1000L;
            f_goodAmount = jsonObject.optInt("up");
            f_reviewedContent = jsonObject.optString("reviewedContent");
            f_targetId = jsonObject.optString("targetid");
            f_isGood = jsonObject.optBoolean("isgood");
            f_roleDesc = jsonObject.optString("roleDesc");

            // custom holds a second JSON document as a string; if it fails to parse, only userId,
            // reviewedName and reviewedId stay unset and the other fields are kept.
            String custom = jsonObject.optString("custom");
            if (!TextUtils.isEmpty(custom)) {
                try {
                    JSONObject jObject = new JSONObject(custom);
                    f_userId = jObject.optString("userId", "");
                    f_reviewedName = jObject.optString("replyName");
                    f_reviewedId = jObject.optLong("replyRoleId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Author name, avatar and gender are filled only when userinfo is present.
            JSONObject userInfo = jsonObject.optJSONObject("userinfo");
            if (userInfo != null) {
                f_userIcon = userInfo.optString("head");
                f_userName = userInfo.optString("nick");
                f_sex = userInfo.optInt("gender");
            }
        }
    }

    /**
     * Returns null for null input; missing keys read through the opt* methods give 0 or empty
     * strings.
     */
    public static Comment parseComment(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        Comment comment = new Comment();

        // Checked with has so a missing key leaves null instead of the empty string optString
        // would return.
        if (jsonObject.has("targetid")) {
            comment.f_targetId = jsonObject.optString("targetid");
        }
        comment.f_commentId = jsonObject.optString("commentId");
        comment.f_content = jsonObject.optString("message");
        comment.f_commentTime = StringUtils.getJsonLong(jsonObject, "time");
        comment.f_userName = jsonObject.optString("nickname");
        comment.f_userIcon = jsonObject.optString("avatar");
        comment.f_subCommentInfos = jsonObject.optString("subCommentInfos");
        comment.f_userId = jsonObject.optString("userId");
        comment.f_goodAmount = jsonObject.optInt("likes");
        comment.f_isGood = jsonObject.optInt("like") == 1;
        comment.f_roleId = StringUtils.getJsonLong(jsonObject, "roleId");
        comment.f_roleName = jsonObject.optString("roleName");
        comment.f_roleLevel = jsonObject.optString("level");
        comment.f_areaName = jsonObject.optString("areaName");
        comment.f_serverName = jsonObject.optString("serverName");
        comment.f_roleJob = jsonObject.optString("roleJob");

        //回复XXX
        comment.f_replyNickName = jsonObject.optString("friendNickname");
        comment.f_replyRoleId = StringUtils.getJsonLong(jsonObject, "friendRoleId");
        // The reply target's user id, vest and jump type stay 0 when friendInfo is missing.
        JSONObject friendInfo = jsonObject.optJSONObject("friendInfo");
        if (friendInfo != null) {
            comment.f_replyUserId = StringUtils.getJsonLong(friendInfo, "userId");
            comment.f_replyVest = friendInfo.optInt("vest");
            comment.f_replyJumpType = friendInfo.optInt("jumpType");
        }

        comment.f_parentCommentId = jsonObject.optString("parentId");
        comment.f_moreReply = jsonObject.optInt("more");
        comment.f_iInfoId = StringUtils.getJsonLong(jsonObject, "iInfoId");

        comment.f_subReplyCommentId = jsonObject.optString("replyCommentId");
        comment.f_sex = jsonObject.optInt("sex");
        comment.f_isNew = 1;
        comment.f_support = jsonObject.optString("support");
        comment.f_supportColor = jsonObject.optInt("supportColor");
        comment.f_vipTips = jsonObject.optString("v");
        comment.f_color = jsonObject.optString("color");
        comment.f_border = jsonObject.optString("border");
        comment.f_vest = jsonObject.optInt("vest");
        comment.f_userLevel = jsonObject.optString("userLevel");
        comment.f_roleDesc = jsonObject.optString("roleDesc");
        comment.f_online = jsonObject.optInt("online");
        comment.f_jumpType = jsonObject.optInt("jumpType");
        return comment;
    }

    /**
     * 拼接小评论
     *
     * @param subComment
     */
    public void joinSubComment(Comment subComment) {
        // Serializes only ten of the sub-comment's fields, under keys such as message, nickname
        // and commentId that parseComment reads back.
        JSONObject newSubComment = new JSONObject();
        try {
            newSubComment.put("roleId", subComment.f_roleId);
            newSubComment.put("userId", subComment.f_userId);
            newSubComment.put("message", subComment.f_content);
            newSubComment.put("friendUserId", subComment.f_replyUserId);
            newSubComment.put("parentId", subComment.f_parentCommentId);
            newSubComment.put("commentId", subComment.f_commentId);
            newSubComment.put("nickname", subComment.f_userName);
            newSubComment.put("friendRoleId", subComment.f_replyRoleId);
            newSubComment.put("friendNickname", subComment.f_replyNickName);
            newSubComment.put("replyCommentId", subComment.f_subReplyCommentId);

            JSONArray oldSubCommentInfo;
            // An empty or null string starts a fresh array; a malformed string throws here and
            // leaves f_subCommentInfos unchanged.
            if (TextUtils.isEmpty(f_subCommentInfos)) {
                oldSubCommentInfo = new JSONArray();
            } else {
                oldSubCommentInfo = new JSONArray(f_subCommentInfos);
            }

            // The new entry goes first and the old ones follow in their order, so [A, B] becomes
            // [new, A, B] and getSubCommentList shows the newest first.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(newSubComment);
            for (int i = 0; i < oldSubCommentInfo.length(); i++) {
                JSONObject jsonObject = oldSubCommentInfo.optJSONObject(i);
                jsonArray.put(jsonObject);
            }
            f_subCommentInfos = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除小评论
     *
     * @param commentId
     */
    public void removeSubComment(String commentId) {
        // An empty id removes nothing and leaves the stored string as it is.
        if (TextUtils.isEmpty(commentId))
            return;
        try {
            JSONArray oldSubCommentInfo;
            if (TextUtils.isEmpty(f_subCommentInfos)) {
                oldSubCommentInfo = new JSONArray();
            } else {
                oldSubCommentInfo = new JSONArray(f_subCommentInfos);
            }

            JSONArray jsonArray = new JSONArray();
            // Keeps every entry whose commentId differs, in the same order; all entries matching
            // the id are dropped, so removing A from [A, B, A] gives [B].
            for (int i = 0; i < oldSubCommentInfo.length(); i++) {
                JSONObject jsonObject = oldSubCommentInfo.optJSONObject(i);
                if (!commentId.equals(jsonObject.optString("commentId")))
                    jsonArray.put(jsonObject);
            }

            f_subCommentInfos = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getRowId() {
        // Row ids are not kept here: this always returns 0 and setRowId discards its argument, so
        // f_id is not tied to the row id the way ColumnInfo's is.
        return 0;
    }

    @Override
    public void setRowId(long rowId) {
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public String[] getWhereArgs() {
        // Names the field f_commentId rather than giving a value.
        return new String[]{"f_commentId"};
    }

    /**
     * Copies the whole object graph, including subCommentList, by writing it to a byte array and
     * reading it back; returns null if writing or reading fails, and the caller must cast the
     * result.
     */
    public Object deepClone() {
        // 将对象写道流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            // 从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            try {
                return (oi.readObject());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (oi != null) {
                    oi.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (bo != null) {
                    bo.close();
                }
                if (oo != null) {
                    oo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when there is no reply text, otherwise the first showReplyNum parsed replies;
     * it also updates f_totalReplyNum and showReplyNum on the comment passed in.
     */
    public static List<Comment> getSubCommentList(Comment comment) {
        if(TextUtils.isEmpty(comment.f_subCommentInfos)) {
            return null;
        }
        List<Comment> sublList = new ArrayList<Comment>();
        try {
            JSONArray oldSubComments = new JSONArray(comment.f_subCommentInfos);
            //把回复数量设置为二级评论子评论的数量
            comment.f_totalReplyNum = oldSubComments.length();
            // Example with five stored replies: showReplyNum 0 becomes the configured default, 8
            // is capped to 5, and 3 stays 3, giving three parsed replies.
            if (comment.showReplyNum == 0) {
                comment.showReplyNum = CommentConfig.defaultReplyNum();
            }
            if (comment.showReplyNum > oldSubComments.length()) {
                comment.showReplyNum = oldSubComments.length();
            }
            for (int i = 0; i < comment.showReplyNum; i++) {
                Comment subComment = parseComment(oldSubComments.optJSONObject(i));
                sublList.add(subComment);
            }
            return sublList;
        } catch (Exception e) {

        }
        // Reached only after an exception, which is swallowed, so the list holds whatever replies
        // were parsed before the failure.
        return sublList;
    }

    @Override
    public String toString() {
        return "Comment{" +
                "f_id=" + f_id +
                ", f_userIcon='" + f_userIcon + '\'' +
                ", f_userName='" + f_userName + '\'' +
                ", f_commentTime=" + f_commentTime +
                ", f_isGood=" + f_isGood +
                ", f_content='" + f_content + '\'' +
                ", f_goodAmount=" + f_goodAmount +
                ", f_commentId='" + f_commentId + '\'' +
                ", f_targetId='" + f_targetId + '\'' +
                ", f_isHotComment=" + f_isHotComment +
                ", f_userId='" + f_userId + '\'' +
                ", f_roleName='" + f_roleName + '\'' +
                ", f_roleId=" + f_roleId +
                ", f_roleLevel='" + f_roleLevel + '\'' +
                ", f_roleJob='" + f_roleJob + '\'' +
                ", f_roleIcon='" + f_roleIcon + '\'' +
                ", f_reviewedContent='" + f_reviewedContent + '\'' +
                ", f_reviewedName='" + f_reviewedName + '\'' +
                ", f_reviewedId=" + f_reviewedId +
                ", f_sex=" + f_sex +
                ", f_vipTips='" + f_vipTips + '\'' +
                ", f_color='" + f_color + '\'' +
                ", f_border='" + f_border + '\'' +
                ", f_vest=" + f_vest +
                ", f_userLevel='" + f_userLevel + '\'' +
                ", f_subCommentInfos='" + f_subCommentInfos + '\'' +
                ", f_serverName='" + f_serverName + '\'' +
                ", f_areaName='" + f_areaName + '\'' +
                ", f_replyNickName='" + f_replyNickName + '\'' +
                ", f_replyUserId=" + f_replyUserId +
                ", f_replyRoleId=" + f_replyRoleId +
                ", f_replyVest=" + f_replyVest +
                ", f_replyJumpType=" + f_replyJumpType +
                ", f_replyRoleName='" + f_replyRoleName + '\'' +
                ", f_type=" + f_type +
                ", f_moreReply=" + f_moreReply +
                ", f_parentCommentId='" + f_parentCommentId + '\'' +
                ", f_totalReplyNum=" + f_totalReplyNum +
                ", f_iInfoId=" + f_iInfoId +
                ", f_subReplyCommentId='" + f_subReplyCommentId + '\'' +
                ", f_isNew=" + f_isNew +
                ", f_support='" + f_support + '\'' +
                ", f_supportColor=" + f_supportColor +
                ", f_roleDesc='" + f_roleDesc + '\'' +
                ", f_online=" + f_online +
                ", f_jumpType=" + f_jumpType +
                ", showReplyNum=" + showReplyNum +
                ", subCommentList=" + subCommentList +
                '}';
    }
}
