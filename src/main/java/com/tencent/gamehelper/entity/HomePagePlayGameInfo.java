package com.tencent.gamehelper.entity;

import com.tencent.gamehelper.model.DBFieldAnnotation;
import com.tencent.gamehelper.model.DBItem;

/**
 * One game a player played, as the personal home page lists it: result, map, kills and deaths,
 * hero and the links to its details. type tells which game's view shows it.
 */
public class HomePagePlayGameInfo extends DBItem {
    public static DBInfo dbInfo = initAutoDBInfo(HomePagePlayGameInfo.class);

    @DBFieldAnnotation(primaryKey = 1, defValue = "")
    public long f_id;

    /**
     * Which list item view shows it, by game: 7 NZ, 14 CFM, 23 Smoba and so on.
     */
    public int type;
    public String title;
    public String desc;
    public CharSequence summary;
    public String info;
    public String detail;
    public String time;
    public String gameTime;
    public int battleTime;
    public String gameName;
    public String iconUrl;
    public String heroIcon;
    public String mapUrl;
    public String mapName;
    public String moduleName;
    public String distance;
    /**
     * 1 won, 0 lost, -1 unknown.
     */
    public int winState;
    /**
     * 1 won, 0 lost, 2 draw.
     */
    public int result;
    public String winCamp;
    public String accountCamp;
    public String camp;
    public int killCount;
    public int deadCount;
    public int deathCount;
    public int assistCount;
    public int multiKill;
    public int rampage;
    public boolean isMvp;
    public boolean isGaming;
    public boolean isPlaying;
    public String playingStatus;
    public String goingOnInfo;
    public String selectTag;
    public String competitiveTag;
    public String tagsJson;
    public String gameAttr;
    public int gameSvrId;
    public int relaySvrId;
    public int gameSeq;
    public int pvpType;
    public String battleId;
    public int serverId;
    public int sourceId;
    public int battleType;
    public int battleMode;
    public String detailUrl;
    public String analyseUrl;
    public boolean openInWeb;
    public String jumpParam;

    @Override
    public long getRowId() {
        return f_id;
    }

    @Override
    public void setRowId(long rowId) {
        f_id = rowId;
    }

    @Override
    public DBInfo getDBInfo() {
        return dbInfo;
    }
}
