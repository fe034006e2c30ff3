/*
 * Named kill and match events, each with an integer value, plus helpers that look up a constant by
 * name, strip a name prefix and give a display label in Chinese.
 */
package com.tencent.game.pluginmanager.event;

import android.text.TextUtils;

import com.tencent.common.log.TLog;

public enum GameEvent {
    QuataryKill("QuataryKill", 1),
    PentaKill("PentaKill",2),
    Legendary("Legendary",3),
    /**
     * Shares value 3 with Legendary.
     */
    Odyssey("Odyssey",3),
    TripleKill("TripleKill",4),
    /**
     * Its event name is lowercase while the constant name is not.
     */
    MVP("mvp",17);

    private int val;
    private String eventName;
    private GameEvent(String event, int val) {
        this.eventName = event;
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Looks up by constant name through valueOf, not by eventName, so "mvp" returns null. Unknown
     * or null input is logged and gives null.
     */
    public static GameEvent getEventBy(String event){
        GameEvent ret = null;
        try {
            ret = GameEvent.valueOf(event);
        } catch (Exception e) {
            TLog.d("GameEvent", ""+e.getMessage());
        }
        return ret;
    }

    public static String getShortName(String name){
        String ret = name;
        // Removes a leading "Info_Type_", so "Info_Type_PentaKill" gives "PentaKill"; other names
        // are returned unchanged.
        if(!TextUtils.isEmpty(name) && name.startsWith("Info_Type_")){
            final String prefix = "Info_Type_";
            int index = name.indexOf(prefix);
            if(index >= 0 && index < name.length()){
                ret = name.substring(index+prefix.length());
            }
        }
        return ret;
    }

    public String getChineseName(){
        String ret = null;
        // MVP matches no branch, so the method returns null.
        if(GameEvent.Legendary == this || GameEvent.Odyssey == this){
            ret = "超神";
        }else if(GameEvent.PentaKill == this){
            ret = "五杀";
        }else if(GameEvent.QuataryKill == this){
            ret = "四杀";
        }else if(GameEvent.TripleKill == this){
            ret = "三杀";
        }
        return ret;
    }

    public static GameEvent getGameEventBy(String key){
        // Uses the part before the first underscore, so "PentaKill_5" looks up PentaKill.
        String[] items = key.split("_");
        return items != null && items.length >= 1 ? getEventBy(items[0]) : null;
    }
}
