/*
 * Describes one information channel tab and is Serializable. parse maps selected server JSON keys
 * onto the public fields and keeps the full JSON text in originJson. The static is* helpers
 * classify a type string by comparing it to the TYPE_ constants. The SCENE_ and negative ID_
 * constants are markers for callers; nothing here reads them.
 */
package com.tencent.gamehelper.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Channel implements Serializable {

	/**
	 * Changing this value makes previously serialized Channel data fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4584462358199914681L;

	// 不同于以游戏分栏的资讯频道的外层频道分栏（朋友圈，收藏）
	public static final int ID_COLLECTION = -1;
	public static final int ID_SMOBA_MOMENT = -2;
	public static final int ID_INFO_TAG = -3;

	public static final int SCENE_NORMAL = 0;
	public static final int SCENE_COLLECTION = 1;
	public static final int SCENE_SMOBA_MOMENT = 2;
	public static final int SCENE_COLUMNINFO = 3;
	//标签权限的资讯
	public static final int SCENE_INFO_TAGS = 4;

	/** 常规资讯（文章、普通帖子、作者推荐文章）*/
	public static final String TYPE_NORMAL = "text";
	/** 普通资讯、直播 */
	public static final String TYPE_VIDEO = "video";
	/** 直播*/
	public static final String TYPE_LIVE = "live";
	/** 网址类 */
	public static final String TYPE_URL = "url";
	/** 赛事*/
	public static final String TYPE_LEAGUE = "event";
	/** 专栏 */
	public static final String TYPE_COLUMN = "column";
	/** 职业 */
	public static final String TYPE_JOB = "dnfjob";
	/** 英雄 */
	public static final String TYPE_HERO = "smobahero";
	/** 更多英雄 */
	public static final String TYPE_HERO_MORE = "smobaheromore";

	/**
	 * Nothing here sets parenType, including parse; it is only printed by toString.
	 */
	public String parenType;

	public long channelId;
	public String channelName;
	public String type;
    public boolean cache;
	public int urlType;
    public int showLeagueBtn;//入口按钮的样式
    public int buttonType;//解析API返回的按钮样式
	public String param;
    public String url;
	public String eventTitle; // 全赛事的标题
	public String eventUrl;   // 全赛事的地址

	public long lastUpdate;
	public String originJson;

	/**
	 * banners and subChannels are also left untouched by parse, so a freshly parsed channel has
	 * both null.
	 */
	public String banners;

	//子目录
	public ArrayList<Channel> subChannels;

    @Override
    public String toString() {
        return "Channel{" +
                "banners='" + banners + '\'' +
                ", subChannels=" + subChannels +
                ", type='" + type + '\'' +
                ", cache=" + cache +
                ", channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                ", url='" + url + '\'' +
                ", urlType=" + urlType +
                ", buttonType=" + buttonType +
                ", showLeagueBtn=" + showLeagueBtn +
                ", param='" + param + '\'' +
                ", eventTitle='" + eventTitle + '\'' +
                ", eventUrl='" + eventUrl + '\'' +
                ", lastUpdate=" + lastUpdate +
                ", originJson='" + originJson + '\'' +
                ", parenType='" + parenType + '\'' +
                '}';
    }

    public static Channel parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Channel channel = new Channel();
        // A missing channelId gives -1, the same value as ID_COLLECTION, so a parsed channel
        // without an id can't be told apart by id from the collection tab.
        channel.channelId = json.optLong("channelId", -1);
        channel.channelName = json.optString("channelName");
        // The button style field is fed from the "showYear" key, not a key of its own name.
        channel.showLeagueBtn = json.optInt("showYear");
        int cached = json.optInt("cache");
        // Only exactly 1 enables caching; 0, 2 or a missing key (read as 0) all give false.
        channel.cache = cached == 1;
        channel.type = json.optString("type");
        channel.urlType = json.optInt("urlType");
        channel.param = json.optString("param");

        channel.lastUpdate = json.optLong("lastUpdate");
        // url is read from "sRedirectAddress".
        channel.url = json.optString("sRedirectAddress");
        channel.eventTitle = json.optString("eventTitle");
        channel.eventUrl = json.optString("eventUrl");
        // The raw text keeps every key, including ones not mapped to fields above.
        channel.originJson = json.toString();
        return channel;
    }

    /**
     * Live channels also count as video here, e.g. "live" makes both isVideo and isLive true.
     */
    public static boolean isVideo(String channelType) {
        return Channel.TYPE_VIDEO.equals(channelType) ||
                Channel.TYPE_LIVE.equals(channelType);
    }

    public static boolean isCommon(String channelType) {
        // Every helper calls equals on the constant, so a null type yields false instead of
        // throwing.
        return Channel.TYPE_NORMAL.equals(channelType);
    }

    public static boolean isLive(String channelType) {
        return Channel.TYPE_LIVE.equals(channelType);
    }

    public static boolean isWebView(String channelType) {
        return Channel.TYPE_URL.equals(channelType);
    }

    public static boolean isLeague(String channelType) {
        return Channel.TYPE_LEAGUE.equals(channelType);
    }

	public static boolean isColumn(String channelType) {
		return Channel.TYPE_COLUMN.equals(channelType);
	}

	public static boolean isDNFJob(String channelType) {
		return Channel.TYPE_JOB.equals(channelType);
	}

	public static boolean isHero(String channelType) {
		return Channel.TYPE_HERO.equals(channelType);
	}

	public static boolean isHeroMore(String channelType) {
		return Channel.TYPE_HERO_MORE.equals(channelType);
	}
}
