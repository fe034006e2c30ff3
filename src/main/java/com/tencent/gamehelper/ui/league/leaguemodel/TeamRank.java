/*
 * Holds one team's standing read from JSON: rank, name, wins, losses, points, and team and rank
 * icons; absent keys give 0 or an empty string.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import org.json.JSONObject;

public class TeamRank {
    public int rank;
    public String teamName;
    public int win;
    public int lose;
    public int point;
    public String teamIcon;
    public String rankIcon;

    public TeamRank(JSONObject obj) {
        rank = obj.optInt("rank");
        teamName = obj.optString("name");
        win = obj.optInt("win");
        lose = obj.optInt("lose");
        point = obj.optInt("point");
        teamIcon = obj.optString("ticon");
        rankIcon = obj.optString("ricon");
    }

    /**
     * Builds an entry with only a rank; name and icons stay null.
     */
    public TeamRank(int rank) {
        this.rank = rank;
    }
}
