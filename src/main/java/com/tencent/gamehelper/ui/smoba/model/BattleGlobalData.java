/*
 * Plain holder of match-wide values read straight from its fields: time, type and map name as
 * strings, plus usedTime as an int with no stated unit; toString prints all four.
 */
package com.tencent.gamehelper.ui.smoba.model;

/**
 * 一局比赛 的数据
 */
public class BattleGlobalData {

    // 对局时间
    public String eventTime;

    public int usedTime;

    // 对局类型
    public String pvpTypeName;

    // 地图名字
    public String mapName;

    @Override
    public String toString() {
        return "BattleGlobalData{" +
                "eventTime='" + eventTime + '\'' +
                ", usedTime=" + usedTime +
                ", pvpTypeName='" + pvpTypeName + '\'' +
                ", mapName='" + mapName + '\'' +
                '}';
    }
}
