/*
 * Describes one league or event read from JSON: id, texts, icon, status, time range and its menu
 * data. The "buttonList" array is parsed at once into MenuInfo objects, while "menuList" and
 * "bannerList" stay raw strings. The static getBannerList turns such a banner string into
 * ButtonInfo objects later, so callers parse banners only when needed.
 */
package com.tencent.gamehelper.ui.league.leaguemodel;

import android.text.TextUtils;

import com.tencent.gamehelper.entity.ButtonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueItem implements Serializable {
    public long id;
    public String desc;
    public String title;
    public String icon;
    public int status;
    public String startTime;
    public String endTime;

    public int buttonId;
    public String menuList;
    public List<MenuInfo> buttonList;
    public String bannerList;
    public String param;

    /**
     * Every constructor creates buttonList, so it is never null, only empty.
     */
    public LeagueItem() {
        buttonList = new ArrayList<>();
    }

    public LeagueItem(long id, String desc) {
        buttonList = new ArrayList<>();
        this.id = id;
        this.desc = desc;
    }

    /**
     * Absent keys give 0 or an empty string; id comes from the "eId" key.
     */
    public LeagueItem(JSONObject object) {
        buttonList = new ArrayList<>();
        id = object.optLong("eId");
        desc = object.optString("desc");
        title = object.optString("title");
        icon = object.optString("icon");
        status = object.optInt("status");
        startTime = object.optString("startTime");
        endTime = object.optString("endTime");
        
        // 新的button
        buttonId = object.optInt("buttonId");
        menuList = object.optString("menuList");
        String listStr = object.optString("buttonList");
        // An empty or missing "buttonList" skips parsing and leaves the list empty.
        if (!TextUtils.isEmpty(listStr)) {
            try {
                JSONArray jsonArray = new JSONArray(listStr);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Buttons get gameId 0, leagueId 0 and positions 0, 0, though their own nested
                    // menus are still parsed by MenuInfo.
                    buttonList.add(new MenuInfo(json, 0, 0, 0,0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bannerList = object.optString("bannerList");
    }

    /**
     * Returns a new list each call; an empty or null string gives an empty list, and a JSON error
     * keeps the banners parsed before it.
     */
    public static List<ButtonInfo> getBannerList(String bannerList) {
        List<ButtonInfo> list = new ArrayList<>();
        if(!TextUtils.isEmpty(bannerList)) {
            try {
                JSONArray jsonArray = new JSONArray(bannerList);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    list.add(new ButtonInfo(json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
