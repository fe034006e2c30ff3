/*
 * Plain holder for an icon, title, URL and info id, with no logic.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

public class LeagueExtra {
    public String icon;
    public String title;
    public String url;

    public long infoId;
}
