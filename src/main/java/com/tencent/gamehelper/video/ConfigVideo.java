/*
 * Holds one video's playback settings as a row that can be stored through DBItem. Public fields
 * carry the play address, video id and type, source, quality choices, seek position and UI flags.
 * The int and string constants give the allowed codes for notices, danmu modes, message kinds,
 * video types, quality ids, sources and play order. The static dbInfo, built from this class,
 * backs both getDBInfo and CREATE_TABLE, and f_id serves as the row id through setRowId and
 * getRowId.
 */
package com.tencent.gamehelper.video;

import com.tencent.gamehelper.model.DBFieldAnnotation;
import com.tencent.gamehelper.model.DBItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigVideo extends DBItem implements Serializable, Cloneable {
    public static final int VC_NOTICE_TEXT = 0;
    public static final int VC_NOTICE_NONWIFI = 1;
    public static final int VC_NOTICE_LOADING_ERROR = 2;
    public static final int VC_NOTICE_NETWORK_ERROR = 3;
    public static final int VC_DANMU_CLOSE = 0;
    public static final int VC_DANMU_OPEN = 1;
    public static final int VC_DANMU_HALF = 2;
    public static final int VC_DANMU_TWO = 3;
    public static final int VC_DANMAKU_MSG_NORMAL = 1;
    public static final int VC_DANMAKU_MSG_MYSELF = 2;
    public static final int VC_DANMAKU_MSG_OFFICIAL = 3;
    public static final int VC_VIDEO_TYPE_VOD = 0;
    public static final int VC_VIDEO_TYPE_LIVE = 1;
    /**
     * Video type codes skip 2: VOD is 0, live is 1 and this one is 3, so they do not form a
     * contiguous range.
     */
    public static final int VC_VIDEO_TYPE_REP = 3;
    public static final int VC_LIVE_TYPE_REP = 2;
    public static final String VC_QUALITY_FHD = "fhd";
    public static final String VC_QUALITY_HD = "hd";
    public static final String VC_QUALITY_SHD = "shd";
    public static final String VC_QUALITY_MSD = "msd";
    public static final String VC_QUALITY_SD = "sd";
    public static final String VC_QUALITY_UNDEFN_ID = "non";
    public static final String VC_QUALITY_UNDEFN_TEXT = "未知";

    public static final int VC_TITLE_LENGTH = 16;
    public static final int VC_VIDEO_SOURCE_TVK = 0;
    public static final int VC_VIDEO_SOURCE_URL = 1;

    public static final int VC_VIDEO_PLAY_ONCE = 0;
    public static final int VC_VIDEO_PLAY_SEQUENCE = 1;
    public String f_playUrl;
    public boolean updateUrl;//是否采用调用接口更新地址方式
    public String f_videoId;
    /**
     * Marked as the primary key with an empty default value; setRowId and getRowId write and read
     * this field.
     */
    @DBFieldAnnotation(defValue = "", primaryKey = 1)
    public long f_id;//id
    public int f_videoType;//视频类型。直播vc_video_type_live
    public boolean forcePlay;//是否强制播放
    public String totalCount = "0";//播放次数
    public String route;//途径
    public int showIGroup;//展示id
    public long imageGroupId;//配图id
    public long groupId;//群组id
    public int rotation = 0;
    public boolean mute;//是否静音
    public boolean showShare;//是否显示分享
    public int f_source;
    public String title;//标题
    public boolean unScrollView;
    public String quality;
    /**
     * Starts as an empty list, so entries can be added without a null check.
     */
    public List<String> qualityList = new ArrayList<String>();
    public long f_seekTo;
    public boolean backSmall;//返回的时候是否支持小屏播放
    public boolean hideOnlieText = false;//不显示在线观众的标签
    public int danmuMode;
    public static ConfigVideo newInstance() {

        return new ConfigVideo();
    }

    public static DBInfo dbInfo = DBItem.initAutoDBInfo(ConfigVideo.class);

    /**
     * Built from dbInfo, so it must stay below that field: static initializers run in textual
     * order, and dbInfo would still be null if this came first.
     */
    public static String CREATE_TABLE = DBItem.getCreateSql(dbInfo);

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }

    @Override
    public String[] getWhereArgs() {
        // Returns the names of four columns, not their values: video type, video id, play url and
        // source.
        return new String[]{"f_videoType", "f_videoId", "f_playUrl", "f_source"};
    }

    @Override
    public void setRowId(long rowId) {
        this.f_id = rowId;
    }

    @Override
    public long getRowId() {
        return this.f_id;
    }

}
