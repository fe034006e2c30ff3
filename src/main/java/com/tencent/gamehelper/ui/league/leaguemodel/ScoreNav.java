/*
 * Groups the ranked teams of one competition group, read from a JSON object with a "gname" label
 * and a "plist" array of TeamRank entries.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreNav implements Serializable {
    public String gname; // 比赛组别
    public List<TeamRank> list = new ArrayList<>();

    public ScoreNav(String gname) {
        this.gname = gname;
    }

    public ScoreNav(JSONObject object) {
        gname = object.optString("gname");
        try {
            // getJSONArray throws when "plist" is missing; the exception is caught and the list
            // stays empty. A bad element ends the loop but keeps the teams already added.
            JSONArray teams = object.getJSONArray("plist");
            for (int m = 0; m < teams.length(); m++) {
                JSONObject tm = teams.getJSONObject(m);
                list.add(new TeamRank(tm));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
