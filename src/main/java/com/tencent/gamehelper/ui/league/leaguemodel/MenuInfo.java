/*
 * Describes one menu button read from JSON, with its id, type, extra info, name and icon, plus its
 * position in a menu grid. A "menuList" array inside the object is parsed recursively into
 * subList, and isSub marks that nested menus exist. Game and league ids are copied down to every
 * nested entry.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuInfo implements Serializable {

    public int buttonId;
    public String info;
    public int type;
    public String name;
    public String iconUrl;
    public boolean isSub;
    public int pos1;
    public int pos2;
    public List<MenuInfo> subList = new ArrayList<>();

    public long leagueId;
    public int gameId;


    public MenuInfo(){}
    /**
     * pos1 and pos2 are passed through unchanged and give the button's place; top-level callers
     * pass them in.
     */
    public MenuInfo(JSONObject menuObject, int gameId, long leagueId, int pos1, int pos2){
        this.gameId = gameId;
        this.leagueId = leagueId;
        buttonId = menuObject.optInt("id");
        type = menuObject.optInt("type");
        info = menuObject.optString("ext");
        name = menuObject.optString("name");
        iconUrl = menuObject.optString("icon");
        this.pos1 = pos1;
        this.pos2 = pos2;

        // optString returns an empty string for an absent key, and parsing that throws; the
        // exception is caught, so subList stays empty and isSub stays false.
        String sub = menuObject.optString("menuList");

        // 二级菜单
        if(sub != null) {
            try {
                JSONArray jsonArray = new JSONArray(sub);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject subJ = jsonArray.getJSONObject(i);
                    // Children keep the parent's pos1 and get a 1-based pos2, e.g. the third child
                    // gets pos2 3.
                    subList.add(new MenuInfo(subJ, gameId, leagueId, pos1, i + 1));
                }

                // isSub is set only after the loop completes, so a failure on any element leaves
                // it false even if earlier children were added.
                if(subList.size() > 0) isSub = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
