/*
 * Holds one feed post as a database row plus its parsed view state. initFromJson fills the stored
 * fields from a server object, keeping likeList and commentList as JSON text in f_likeList and
 * f_commentList. parseFeedData then turns that text into likeItems, commentItems and a contentForm
 * model. The like and comment mutators change only the text and the total strings, so
 * parseLikeList or parseCommentList must run again before the lists show a change. setLike and
 * setComment copy like or comment state from another FeedItem.
 */
package com.tencent.gamehelper.model;

import com.tencent.gamehelper.ui.moment.feed.ContentViewFactory;
import com.tencent.gamehelper.ui.moment.model.CommentInfo;
import com.tencent.gamehelper.ui.moment.model.UserRef;
import com.tencent.gamehelper.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem extends DBItem {

    /**
     * dbInfo is built from this class and CREATE_TABLE from dbInfo. Static fields initialise in
     * source order, so swapping these two lines would hand getCreateSql a null dbInfo.
     */
    public static DBInfo dbInfo = DBItem.initAutoDBInfo(FeedItem.class);
    public static String CREATE_TABLE = getCreateSql(dbInfo);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_Id = -1;
    public long f_feedId; // 动态唯一id
    public int f_gameId;
    public long f_userId;
    public long f_roleId;
    public long f_version;  // 该动态的版本号
    public String f_name;
    public int f_sex;
    public String f_desc;
    public String f_icon;
    public String f_border;
    public String f_vipTips;
    public String f_nickNameColor;
    public String f_userLevel;
    public int f_jumpType;
    public int f_canAdd;   // 是否可添加好友
    public String f_secret;
    public String f_relDesc; // 与该用户的关系
    public String f_source;   // 来源
    public int f_type;    // 动态类型
    public String f_text;
    public String f_corner;   // 角标
    public String f_content;  // 主体内容
    public long f_time;
    public String f_timeDesc;
    public String f_likeList;   // 该条动态点赞列表
    public String f_likeTotal;  // 该条动态点赞总数
    public int f_isLike;  // 该用户是否点赞过 1：点赞过 0：没有点赞
    public String f_commentList;  //  该条动态评论列表
    public String f_commentTotal; // 该条动态评论总数
    public String f_links;  // 链接地址（跳转到哪儿）
    public List<UserRef> likeItems = new ArrayList<>();  // 从f_likeList解析得到
    public List<CommentInfo> commentItems = new ArrayList<>();  // 从f_commentList解析得到
    public Object contentForm;  // 该条内容类型对应的ContentView的Model

    public int f_onlineStatus;
    public String f_offlineTimeStr;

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
        return new String[]{"f_feedId"};
    }

    @Override
    public String toString() {
        return "FeedItem{" +
                "f_Id=" + f_Id +
                ", f_feedId=" + f_feedId +
                ", f_gameId=" + f_gameId +
                ", f_userId=" + f_userId +
                ", f_roleId=" + f_roleId +
                ", f_version=" + f_version +
                ", f_name='" + f_name + '\'' +
                ", f_sex=" + f_sex +
                ", f_desc='" + f_desc + '\'' +
                ", f_icon='" + f_icon + '\'' +
                ", f_border='" + f_border + '\'' +
                ", f_vipTips='" + f_vipTips + '\'' +
                ", f_nickNameColor='" + f_nickNameColor + '\'' +
                ", f_userLevel='" + f_userLevel + '\'' +
                ", f_jumpType=" + f_jumpType +
                ", f_canAdd=" + f_canAdd +
                ", f_secret='" + f_secret + '\'' +
                ", f_relDesc='" + f_relDesc + '\'' +
                ", f_source='" + f_source + '\'' +
                ", f_type=" + f_type +
                ", f_text='" + f_text + '\'' +
                ", f_corner='" + f_corner + '\'' +
                ", f_content='" + f_content + '\'' +
                ", f_time=" + f_time +
                ", f_timeDesc='" + f_timeDesc + '\'' +
                ", f_likeList='" + f_likeList + '\'' +
                ", f_likeTotal='" + f_likeTotal + '\'' +
                ", f_isLike=" + f_isLike +
                ", f_commentList='" + f_commentList + '\'' +
                ", f_commentTotal='" + f_commentTotal + '\'' +
                ", f_links='" + f_links + '\'' +
                ", likeItems=" + likeItems +
                ", commentItems=" + commentItems +
                ", contentForm=" + contentForm +
                ", f_onlineStatus=" + f_onlineStatus +
                ", f_offlineTimeStr='" + f_offlineTimeStr + '\'' +
                '}';
    }

    /**
     *  从json初始化
     * @param json: 一条动态feed数据
     * @return
     */
    public static FeedItem initFromJson(JSONObject json) {
        // Missing keys fall back to the org.json defaults of 0 for numbers and "" for strings, so
        // a post without momentId gets f_feedId 0. f_Id stays -1, and the like and comment lists
        // are not parsed here.
        FeedItem feed = new FeedItem();

        feed.f_feedId = json.optLong("momentId");
        feed.f_gameId = json.optInt("gameId");
        feed.f_userId = json.optLong("userId");
        feed.f_version = json.optLong("version");
        feed.f_roleId = json.optLong("roleId");
        feed.f_name = json.optString("name");
        feed.f_sex = json.optInt("sex");
        feed.f_desc = json.optString("desc");
        feed.f_icon = json.optString("icon");
        feed.f_border = json.optString("border");
        feed.f_vipTips = json.optString("v");
        feed.f_nickNameColor = json.optString("color");
        feed.f_userLevel = json.optString("userLevel");

        feed.f_jumpType = json.optInt("jumpType");
        feed.f_canAdd = json.optInt("canAdd");

        feed.f_secret = json.optString("secret");
        feed.f_relDesc = json.optString("relDesc");
        feed.f_source = json.optString("source");

        feed.f_type = json.optInt("type");
        feed.f_text = json.optString("text");
        feed.f_corner = json.optString("corner");
        feed.f_content = json.optString("content");

        feed.f_time = json.optLong("time");
        feed.f_timeDesc = json.optString("timeDesc");

        // optString keeps likeList as raw text, so a JSON array becomes its string form;
        // parseLikeList later turns it into likeItems.
        feed.f_likeList = json.optString("likeList");
        feed.f_likeTotal = json.optString("likeTotal");
        feed.f_isLike = json.optInt("isLike");

        feed.f_commentList = json.optString("commentList");
        feed.f_commentTotal = json.optString("commentTotal");

        feed.f_links = json.optString("links");

        // When the online key is absent, -1 is stored rather than 0, so an unknown status can be
        // told apart from a sent 0.
        feed.f_onlineStatus = json.optInt("online", -1);
        feed.f_offlineTimeStr = json.optString("offlineTime");

        return feed;
    }

    /**
     * 刷新非共有数据（除点赞和评论列表）
     * @param json: 一条动态feed类型的content部分
     */
    public void updateFromParams(JSONObject json) {
        // Overwrites the profile, counter and time fields. It leaves f_feedId, f_version, f_type,
        // f_content, f_links, f_likeList and f_commentList as they were.
        f_name = json.optString("name");
        f_sex = json.optInt("sex");
        f_icon = json.optString("icon");
        f_border = json.optString("border");
        f_vipTips = json.optString("v");
        f_nickNameColor = json.optString("color");
        f_userLevel = json.optString("userLevel");

        f_canAdd = json.optInt("canAdd");

        f_desc = json.optString("desc");

        f_likeTotal = json.optString("likeTotal");
        f_isLike = json.optInt("isLike");

        f_commentTotal = json.optString("commentTotal");

        f_time = json.optLong("time");
        f_timeDesc = json.optString("timeDesc");

        f_relDesc = json.optString("relDesc");

        f_onlineStatus = json.optInt("online", -1);
        f_offlineTimeStr = json.optString("offlineTime");
    }

     /**
     * 总数超过需要展示的最大条数时，只保留前面的点赞和评论
     * @param likeCount: 需要展示的最大点赞条数
     * @param commentCount: 需要展示的最大评论条数
     */
     public void refreshDisplayData(int likeCount, int commentCount) {
        try {
            // 该条动态获取到的点赞超过了需要展示的最大条数，需要删除多余的点赞
            long likeTotal = likeCount + 1;
            if (StringUtils.isInteger(f_likeTotal)) {
                likeTotal = StringUtils.parseLong(f_likeTotal);
            }
            if (likeTotal > likeCount) {
                // An empty f_likeList reads as an empty array; any other non-array value throws
                // JSONException, which skips the comment trimming below as well.
                JSONArray jsonArray = new JSONArray("".equals(f_likeList) ? "[]" : f_likeList);
                JSONArray newArr = new JSONArray();
                // Copying stops at the array length or likeCount, whichever is smaller, so a
                // shorter list is rewritten unchanged. getJSONObject throws JSONException if an
                // entry is not an object.
                for (int i = 0; i < jsonArray.length() && i < likeCount; ++i) {
                    newArr.put(jsonArray.getJSONObject(i));
                }
                f_likeList = newArr.toString();
            }

            // 该条动态获取到的评论超过了需要展示的最大条数，需要删除多余的评论
            long commentTotal = commentCount + 1;
            if (StringUtils.isInteger(f_commentTotal)) {
                commentTotal = StringUtils.parseLong(f_commentTotal);
            }
            if (commentTotal > commentCount) {
                JSONArray jsonArray = new JSONArray(f_commentList);
                JSONArray newArr = new JSONArray();
                for (int i = 0; i < jsonArray.length() && i < commentCount; ++i) {
                    newArr.put(jsonArray.getJSONObject(i));
                }
                f_commentList = newArr.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新动态的变化数据（如version、点赞和评论列表）
     *
     * @param json
     */
    public void updateFromContent(JSONObject json) {
        // updateFromParams runs first, and the three lines after it set fields it leaves alone.
        // likeItems and commentItems are not rebuilt here.
        updateFromParams(json);
        this.f_version = json.optLong("version");
        this.f_likeList = json.optString("likeList");
        this.f_commentList = json.optString("commentList");
    }

    public FeedItem parseFeedData() {
        return parseFeedData(1);
    }

    // flag 1：点赞和评论 2：只有点赞 3：只有评论
    public FeedItem parseFeedData(int flag) {
        // Any flag other than 1, 2 or 3 parses neither list but still builds contentForm. Flag 2
        // leaves commentItems as they were.
        if (flag == 1 || flag == 2) {
            parseLikeList();
        }

        if (flag == 1 || flag == 3) {
            parseCommentList();
        }
        // contentForm is built once and then reused, even if f_type or f_content later change,
        // unless it is set back to null first.
        if (contentForm == null) {
            contentForm = ContentViewFactory.createModel(this);
        }
        return this;
    }


    /**
     * 从json字符串解析点赞数据
     */
    public void parseLikeList() {
        try {
            // Clearing first means a JSONException, for example from an empty or malformed
            // f_likeList, leaves only the entries read before the failure.
            likeItems.clear();
            JSONArray jsonArray = new JSONArray(f_likeList);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject likeObject = jsonArray.getJSONObject(i);
                UserRef likeItem = new UserRef(likeObject);
                likeItems.add(likeItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从json字符串解析评论数据
     */
    public void parseCommentList() {
        try {
            // Follows the same rules as parseLikeList: the list is cleared first, and a failure
            // partway through keeps the entries already added.
            commentItems.clear();
            JSONArray jsonArray = new JSONArray(f_commentList);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject commentObject = jsonArray.getJSONObject(i);
                CommentInfo comment = new CommentInfo(commentObject);
                commentItems.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置点赞和评论，用于修改推荐列表信息
     * @param itemObj
     */
    public void setAlter(FeedItem itemObj, int flag) {
        // flag uses parseFeedData's codes: 1 copies likes and comments, 2 copies only likes, 3
        // copies only comments, and any other value copies nothing.
        if (flag == 1 || flag == 2) {
            setLike(itemObj);
        }

        if (flag == 1 || flag == 3) {
            setComment(itemObj);
        }
    }

    /**
     * 设置点赞，用于修改推荐列表信息
     * @param itemObj
     */
    public void setLike(FeedItem itemObj) {
        f_isLike = itemObj.f_isLike;
        f_likeTotal = itemObj.f_likeTotal;
        f_likeList = itemObj.f_likeList;
        // Assigns the other item's list object itself, so both FeedItems then share one likeItems
        // list and a change through either shows in both.
        likeItems = itemObj.likeItems;
    }

    /**
     * 设置评论，用于修改推荐列表信息
     * @param itemObj
     */
    public void setComment(FeedItem itemObj) {
        f_commentTotal = itemObj.f_commentTotal;
        f_commentList = itemObj.f_commentList;
        // commentItems is shared in the same way as likeItems in setLike.
        commentItems = itemObj.commentItems;
    }

    /**
     * 动态点赞成功时，需要修改列表展示
     * @param isLiked
     * @param userId
     * @param roleId
     * @param name
     */
    public void addOrRemoveLike(int isLiked, long userId, long roleId, String name) {
        JSONArray newLikeArray;
        try {
            // An empty f_likeList reads as an empty array. Any other text that is not a JSON array
            // throws and leaves every field unchanged.
            JSONArray oldLikeArray = new JSONArray("".equals(f_likeList) ? "[]" : f_likeList);
            // Unliking drops every entry whose userId matches, duplicates included. An entry
            // without userId reads as 0.
            if (isLiked == 0) { // 取消赞需要删除之前点赞的用户
                newLikeArray = new JSONArray();
                for (int i = 0; i < oldLikeArray.length(); ++i) {
                    JSONObject likeObj = oldLikeArray.getJSONObject(i);
                    long idx = likeObj.optLong("userId");
                    if (idx != userId) {
                        newLikeArray.put(likeObj);
                    }
                }
            } else {
                JSONObject newLike = new JSONObject();
                newLike.put("roleId", roleId);
                newLike.put("userId", userId);
                newLike.put("name", name);
                // Liking appends the new entry at the end, with no check for an existing entry
                // from the same user.
                oldLikeArray.put(newLike);
                newLikeArray = oldLikeArray;
            }
            f_isLike = isLiked;
            f_likeList = newLikeArray.toString();
            // The total moves by one and is floored at 0: "5" becomes "4" on unlike or "6" on
            // like, and "0" stays "0" on unlike. A total that fails isInteger is left untouched.
            if (StringUtils.isInteger(f_likeTotal)) {
                f_likeTotal = "" + Math.max(StringUtils.parseLong(f_likeTotal) + (isLiked == 0 ? -1 : 1), 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态有人评论后，需要修改列表展示
     * @param commentId
     * @param info
     */
    public void addComment(long commentId, CommentInfo info) {
        JSONArray oldCommentArray;
        try {
            // If f_commentList is not a JSON array, the method returns before touching info, the
            // list or the total.
            oldCommentArray = new JSONArray(f_commentList);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The given id overwrites info.commentId before it is serialised, so deleteComment can
        // later find this entry by that id.
        info.commentId = commentId;
        oldCommentArray.put(info.toJson());
        f_commentList = oldCommentArray.toString();
        // Adds one with no cap. A total that fails isInteger is left unchanged.
        if (StringUtils.isInteger(f_commentTotal)) {
            f_commentTotal = "" + (StringUtils.parseLong(f_commentTotal) + 1);
        }
    }

    /**
     * 评论被删除后，需要修改列表展示
     * @param commentId
     */
    public void deleteComment(long commentId) {
        JSONArray oldCommentArray, newCommentArray;
        try {
            oldCommentArray = new JSONArray(f_commentList);
            newCommentArray = new JSONArray();
            for (int i = 0; i < oldCommentArray.length(); ++i) {
                JSONObject info = oldCommentArray.getJSONObject(i);
                long id = info.optLong("commentId");
                // Every entry with a matching commentId is dropped. An entry lacking commentId
                // reads as 0.
                if (id != commentId) {
                    newCommentArray.put(info);
                }
            }
            f_commentList = newCommentArray.toString();
            if (StringUtils.isInteger(f_commentTotal)) {
                // Floored at 0, so "3" becomes "2" and "0" stays "0".
                f_commentTotal = "" + Math.max((StringUtils.parseLong(f_commentTotal) + -1), 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
