/*
 * Holds one information entry parsed from a server JSON object, and as a Serializable DBItem it
 * can also be stored or passed along. The JSON constructor maps each server key to an f_ field,
 * using -1 for some missing ids and counts. It also derives the comment count from isNew and
 * iCmtType, parses a nested list of entries recursively, and reads image width and height out of
 * the param JSON string. Fields such as f_gameId, f_channelId and f_belongToColumnId are not
 * filled by the constructor and stay at their defaults unless set afterwards.
 */
package com.tencent.gamehelper.model;

import android.text.TextUtils;

import com.tencent.gamehelper.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InformationBean extends DBItem implements Serializable {

    public static DBItem.DBInfo dbInfo = DBItem.initAutoDBInfo(InformationBean.class);

    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);
    /**
     * Fixed so serialized instances stay readable after fields change; altering it makes
     * previously serialized beans fail to deserialize.
     */
    private static final long serialVersionUID = 7966531386723239037L;
    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    public long f_infoId;

    public String f_title;

    public String f_releaseTime;

    public String f_subTitle;

    public String f_redirectAddr;

    public String f_icon;

    public boolean f_isRedirect;

    public String f_targetId;                      //文章ID

    public long f_channelId;                       // 栏目id

    public int f_gameId; // 游戏id

    public String f_channelInfo;

    public String f_ctext;

    public String f_ccolor;

    public int f_isVideo; // 0 不是视频 1是视频

    public String f_playTimes;

    public String f_videoTime;

    public int f_isCollected; // 是否被收藏 0否 1是

    public int f_isTop; // 是否是置顶 0否 1是

    public boolean f_isUrl; //是否是外链

    public String f_playUrl; //视频播放地址

    public String f_vid;

    public String f_roomName;

    public long f_roomId;

    public long f_groupId;

    public int f_isLiked; // 是否被点赞 0否 1是

    public int f_likedCount; //点赞数  <=0不显示

    public String f_sVid;   //视频ID (预留)

    public String f_recommendedAlgId;

    public String f_recommendedId;

    public int f_urlType;

    public int f_channelType;

    public long f_roleId;

    public String f_taskId;

    public String f_buttonInfo; //任务按钮文字

    public int f_isNew; //0:使用老流程 1:使用新流程

    public String f_infoType; //dbc0:H5,titlePic1、titlePic2、titlePic3: 三图，veo:直接展示，quiz：问吧

    public int f_type; // 1:跳转活动页 2:跳转战绩页3:大图新闻

    public long f_belongToColumnId; //记录该条数据属于哪个栏目

    public int f_views; //资讯热度

    public String f_param;

    public int f_commentNum; //评论数

    public int f_showed;
    public int f_reported; //是否已经上报了曝光

    public String f_docid;

    public String f_pageType; //直播间,跳转到直播间的时候传入，资讯、电竞传入资讯、电竞

    /**
     * Nested entries parsed from the JSON "list" array, each a full InformationBean that may carry
     * its own list; null when the key is absent or not an array.
     */
    public List<InformationBean> list;

    /**
     * Image size taken from the "w" and "h" keys of f_param; both stay 0 when f_param is empty, is
     * not valid JSON, or lacks either key.
     */
    public int imgW;

    public int imgH;

    public InformationBean() {
    }

    /**
     * Missing keys fall back to org.json defaults: optString without a fallback gives an empty
     * string and optInt gives 0, except where an explicit -1 is passed.
     */
    public InformationBean(JSONObject obj) {
        // -1 marks an entry whose iInfoId was absent or not numeric.
        f_infoId = obj.optLong("iInfoId", -1);
        f_title = obj.optString("sTitle", "");
        f_releaseTime = obj.optString("dtReleaseTime", "");
        f_subTitle = obj.optString("sSubContent", "");
        f_redirectAddr = obj.optString("sRedirectAddress", "");
        // Only the exact string "1" counts as true; "0", a JSON boolean true or a missing key all
        // give false, and the same rule applies to sIsUrl below.
        f_isRedirect = "1".equals(obj.optString("sIsRedirect", ""));
        f_icon = obj.optString("sImageAbbrAddrMiddle", "");
        f_targetId = obj.optString("iCmtAticleId");
        f_ctext = obj.optString("ctext");
        f_ccolor = obj.optString("ccolor");
        f_isVideo = obj.optInt("sIsVideo");
        f_isUrl = "1".equals(obj.optString("sIsUrl"));
        f_playUrl = obj.optString("playUrl");
        f_playTimes = obj.optString("iTotalPlay");
        f_videoTime = obj.optString("iTime");
        f_isTop = obj.optInt("sIsTop");
        f_vid = obj.optString("vid");
        f_roomName = obj.optString("roomName");
        f_roomId = StringUtils.getJsonLong(obj, "roomId");
        f_groupId = StringUtils.getJsonLong(obj, "groupId");
        // -1 when likes is absent, which falls under the field's "<=0 is not shown" rule.
        f_likedCount = obj.optInt("likes", -1);
        f_sVid = obj.optString("sVid");
        f_recommendedAlgId = obj.optString("algoType");
        f_recommendedId = obj.optString("recommendId");
        f_urlType = obj.optInt("urlType");
        f_taskId = obj.optString("taskId");
        f_buttonInfo = obj.optString("buttonInfo");
        f_isNew = obj.optInt("isNew");
        f_infoType = obj.optString("sInfoType");
        f_views = obj.optInt("views", -1);
        f_param = obj.optString("param");
        // The comment count is taken only when both isNew and iCmtType are 1; for example isNew=1
        // with iCmtType=0, or isNew=0, leaves f_commentNum at -1.
        if (f_isNew == 1) {
            if (obj.optInt("iCmtType") == 1) {
                f_commentNum = obj.optInt("comments");
            } else {
                f_commentNum = -1;
            }
        } else {
            f_commentNum = -1;
        }
        f_docid = obj.optString("docid");
        f_pageType = obj.optString("pageType");
        // Each element is parsed with this same constructor, so nesting can repeat at any depth;
        // an empty array yields an empty, non-null list.
        if (obj.has("list")) {
            JSONArray array = obj.optJSONArray("list");
            if (array != null) {
                InformationBean bean;
                list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    bean = new InformationBean(array.optJSONObject(i));
                    list.add(bean);
                }
            }
        }

        // f_param is itself a JSON string; for example {"w":640,"h":360} gives imgW=640 and
        // imgH=360. Any parse error is swallowed, so a bad param never aborts building the bean.
        if (!TextUtils.isEmpty(f_param)) {
            try {
                JSONObject j = new JSONObject(f_param);
                if (j.has("w") && j.has("h")) {
                    imgH = j.optInt("h");
                    imgW = j.optInt("w");
                }
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public DBItem.DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public void setRowId(long rowId) {

    }

    @Override
    public long getRowId() {
        return 0;
    }

    @Override
    public String toString() {
        return "InformationBean{" +
                "f_id=" + f_id +
                ", f_infoId=" + f_infoId +
                ", f_commentNum=" + f_commentNum +
                ", f_title='" + f_title + '\'' +
                ", f_releaseTime='" + f_releaseTime + '\'' +
                ", f_subTitle='" + f_subTitle + '\'' +
                ", f_redirectAddr='" + f_redirectAddr + '\'' +
                ", f_icon='" + f_icon + '\'' +
                ", f_isRedirect=" + f_isRedirect +
                ", f_targetId='" + f_targetId + '\'' +
                ", f_channelId=" + f_channelId +
                ", f_gameId=" + f_gameId +
                ", f_channelInfo='" + f_channelInfo + '\'' +
                ", f_ctext='" + f_ctext + '\'' +
                ", f_ccolor='" + f_ccolor + '\'' +
                ", f_isVideo=" + f_isVideo +
                ", f_playTimes='" + f_playTimes + '\'' +
                ", f_videoTime='" + f_videoTime + '\'' +
                ", f_isCollected=" + f_isCollected +
                ", f_isTop=" + f_isTop +
                ", f_isUrl=" + f_isUrl +
                ", f_playUrl='" + f_playUrl + '\'' +
                ", f_vid='" + f_vid + '\'' +
                ", f_roomName='" + f_roomName + '\'' +
                ", f_roomId=" + f_roomId +
                ", f_groupId=" + f_groupId +
                ", f_isLiked=" + f_isLiked +
                ", f_likedCount=" + f_likedCount +
                ", f_sVid='" + f_sVid + '\'' +
                ", f_urlType=" + f_urlType +
                ", f_channelType=" + f_channelType +
                ", f_roleId=" + f_roleId +
                ", f_taskId='" + f_taskId + '\'' +
                ", f_buttonInfo='" + f_buttonInfo + '\'' +
                ", f_isNew=" + f_isNew +
                ", f_type=" + f_type +
                ", f_infoType='" + f_infoType + '\'' +
                ", f_belongToColumnId=" + f_belongToColumnId +
                ", f_views=" + f_views +
                ", f_param='" + f_param + '\'' +
                ", f_recommendedId='" + f_recommendedId + '\'' +
                ", f_recommendedAlgId='" + f_recommendedAlgId + '\'' +
                ", f_showed=" + f_showed +
                ", f_reported=" + f_reported +
                ", f_docid='" + f_docid + '\'' +
                ", f_pageType='" + f_pageType + '\'' +
                ", list=" + list +
                ", imgW=" + imgW +
                ", imgH=" + imgH +
                '}';
    }

    @Override
    public String[] getWhereArgs() {
        // Returns column names, not values; three of them (f_gameId, f_belongToColumnId,
        // f_channelId) are not filled by the JSON constructor, so they stay 0 unless set
        // afterwards.
        return new String[]{"f_gameId", "f_infoId", "f_belongToColumnId", "f_channelId"};
    }
}
