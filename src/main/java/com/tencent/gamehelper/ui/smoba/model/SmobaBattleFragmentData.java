/*
 * Collects what one battle-record page draws: the list of BattleData entries, selfTeamSize, two
 * URL strings, an isOwner flag and the match-wide BattleGlobalData. Callers fill it through the
 * setters, which store values as given, except setBattleData.
 */
package com.tencent.gamehelper.ui.smoba.model;

import java.util.ArrayList;
import java.util.List;

/**
 * KPL 和英雄战绩页面的，整体数据类
 */
public class SmobaBattleFragmentData {

    public List<BattleData> battleData = new ArrayList<>();

    public int selfTeamSize;

    public String heroUrl;

    public String equipDetailUrl;

    public boolean isOwner;

    public BattleGlobalData globalData;

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, so later
     * adds or removes on that list do not reach this object; passing null leaves the list empty.
     */
    public void setBattleData(List<BattleData> data) {
        battleData.clear();
        if (data != null) {
            battleData.addAll(data);
        }
    }

    public void setSelfTeamSize(int size) {
        selfTeamSize = size;
    }

    public void setHeroUrl(String url) {
        this.heroUrl = url;
    }

    public void setEquipDetailUrl(String url) {
        this.equipDetailUrl = url;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setGlobalData(BattleGlobalData data) {
        this.globalData = data;
    }

    @Override
    public String toString() {
        return "SmobaBattleFragmentData{" +
                "battleData=" + battleData +
                ", selfTeamSize=" + selfTeamSize +
                ", heroUrl='" + heroUrl + '\'' +
                ", equipDetailUrl='" + equipDetailUrl + '\'' +
                ", isOwner=" + isOwner +
                ", globalData=" + globalData +
                '}';
    }
}
