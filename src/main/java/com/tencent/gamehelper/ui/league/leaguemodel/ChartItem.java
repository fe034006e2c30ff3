/*
 * Holds one scheduled match read from a JSON object: ids, status, date and time, both teams'
 * names, logos and scores, live state, media group ids, and raw JSON strings for video, menus and
 * banners. The JSON constructors read every key with opt getters, so a missing key leaves 0 or an
 * empty string instead of throwing. The two-argument constructor lets the caller choose the
 * section label in sName, and the one-argument constructor reuses the item's own date for it.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import org.json.JSONObject;

public class ChartItem {
    public long matchId;
    public long eventId;
    public int status;
    public String title;
    public String date;
    public String time;
    public long timestamp;

    public String teamaLogo;
    public String teamaName;
    public int teamaScore;
    public String teambLogo;
    public String teambName;
    public int teambScore;

    public int liveStatus;
    public String sName;
    public String videoJson;
    public long videoGroupId;
    public long imageGroupId;
    public String leagueIcon;
    public int buttonId;
    public String menuList;
    public String bannerList;


    /**
     * Builds a bare item with only an id and title; every other field keeps its Java default (0,
     * null).
     */
    public ChartItem(long matchId, String title){
        this.matchId = matchId;
        this.title = title;
    }

    /**
     * The date argument goes only to sName, while the date field always comes from the JSON "date"
     * key, so the two can differ; numeric keys fall back to 0 and string keys to an empty string
     * when absent.
     */
    public ChartItem(JSONObject item, String date) {
        matchId = item.optLong("mId", 0);
        eventId = item.optLong("eId", 0);
        title = item.optString("title");
        this.date = item.optString("date");
        sName = date;//分段名、即日期
        time = item.optString("time");
        timestamp = item.optLong("timestamp", 0);
        status = item.optInt("status");
        teamaName = item.optString("namea");
        teamaLogo = item.optString("logoa");
        teamaScore = item.optInt("scorea");
        teambName = item.optString("nameb");
        teambLogo = item.optString("logob");
        teambScore = item.optInt("scoreb");
        // Reads "isLive" as an int, so a missing key gives liveStatus 0.
        liveStatus = item.optInt("isLive");
        // Group ids are read with optLong, so values beyond int range keep their full value.
        videoGroupId = item.optLong("vGroupId");
        imageGroupId = item.optLong("iGroupId");
        leagueIcon = item.optString("icon");

        buttonId = item.optInt("buttonId");
        menuList = item.optString("menuList");
        bannerList = item.optString("bannerList");
        videoJson = item.optString("video");
    }

    /**
     * Passes the object's own "date" as the section name, so sName equals date, e.g. both become
     * the same string when "date" holds one.
     */
    public ChartItem(JSONObject item) {
        this(item, item.optString("date"));
    }

    @Override
    public String toString() {
        return "ChartItem{" +
                "mId=" + matchId +
                ", eId=" + eventId +
                ", leagueStatus=" + status +
                ", leagueName='" + title + '\'' +
                ", leagueDate='" + date + '\'' +
                ", leagueTime='" + time + '\'' +
                ", leagueStamp=" + timestamp +

                ", teamaLogo='" + teamaLogo + '\'' +
                ", teamaName='" + teamaName + '\'' +
                ", teamaScore=" + teamaScore +

                ", teambLogo='" + teambLogo + '\'' +
                ", teambName='" + teambName + '\'' +
                ", teambScore=" + teambScore +

                ", liveStatus=" + liveStatus +
                ", sName='" + sName + '\'' +

                ", videoJson='" + videoJson + '\'' +
                ", videoGroupId=" + videoGroupId +
                ", imageGroupId=" + imageGroupId +

                ", leagueIcon='" + leagueIcon + '\'' +
                ", buttonId=" + buttonId +
                ", menuList='" + menuList + '\'' +
                ", bannerList='" + bannerList + '\'' +
                '}';
    }
}
