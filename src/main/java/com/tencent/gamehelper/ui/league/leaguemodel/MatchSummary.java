/*
 * Holds one past match's result read from JSON: event name, time, both teams' names, icons and
 * scores, the winner flag and a video string.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import org.json.JSONObject;

public class MatchSummary {
    public long matchId;
    public String time;
    public String eventName;

    public String teamaIcon;
    public String teamaName;
    public int teamaScore;
    public String teambIcon;
    public String teambName;
    public int teambScore;
    public boolean teamaWin;

    public String video;


    /**
     * Sets only the id, leaving every text null and every score 0.
     */
    public MatchSummary(long matchId){
        this.matchId = matchId;
    }

    public MatchSummary(JSONObject jn){
        // Read as a long with default 1, so a missing "mId" is not taken for the loading footer
        // (matchId 0).
        matchId = jn.optLong("mId", 1);
        eventName = jn.optString("ename");
        time = jn.optString("time");
        teamaName = jn.optString("namea");
        teambName = jn.optString("nameb");
        teamaScore = jn.optInt("scorea");
        teambScore = jn.optInt("scoreb");
        teamaIcon = jn.optString("icona");
        teambIcon = jn.optString("iconb");
        // A missing "isawin" reads as false, so team B counts as the winner unless the flag is
        // true.
        teamaWin = jn.optBoolean("isawin");
        video = jn.optString("video");
    }
}
