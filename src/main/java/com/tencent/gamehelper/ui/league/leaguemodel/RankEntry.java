/*
 * Holds one row of a ranking list, either a named entry built from a string or a team built from
 * JSON through TeamRank.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import org.json.JSONObject;

public class RankEntry{
    public String name;
    public TeamRank team;

    public RankEntry(String name){
        this.name = name;
    }
    public RankEntry(JSONObject obj){
        team = new TeamRank(obj);
    }

}
