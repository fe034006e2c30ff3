/*
 * Plain holder for one hero's stats, filled from a JSON object with short keys.
 */
package com.tencent.gamehelper.model;

import org.json.JSONObject;

public class SmobaHero {
    public String avatar;
    public String name;
    public double winRate;
    public double battleRate;
    public double kda;
    public String type;
    public int sub;
    public int heroId;
    public String url;

    /**
     * Returns null for a null object; otherwise every field is read with opt methods, so a missing
     * key yields an empty string, 0, or NaN for the doubles instead of throwing.
     */
    public static SmobaHero parse(JSONObject object) {
        SmobaHero hero = null;

        if (object != null) {
            hero = new SmobaHero();

            hero.avatar = object.optString("o");
            hero.name = object.optString("n");
            hero.winRate = object.optDouble("w");
            hero.battleRate = object.optDouble("g");
            hero.kda = object.optDouble("k");
            hero.type = object.optString("t");
            hero.sub = object.optInt("sub");
            hero.heroId = object.optInt("i");
            hero.url = object.optString("url");
        }

        return hero;
    }
}
