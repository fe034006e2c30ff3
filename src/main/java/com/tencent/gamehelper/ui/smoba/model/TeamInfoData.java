/*
 * Plain holder of one team's result, with win and blue-side flags plus kill, death, assist and
 * dragon counts. Unlike GamerData, its yes/no values are real booleans.
 */
package com.tencent.gamehelper.ui.smoba.model;

public class TeamInfoData {
    // 是否胜利
    public boolean isSuccess;

    // 是否蓝方
    public boolean isBlue;

    // 击杀数
    public int killCount;

    // 死亡数
    public int deadCount;

    // 助攻数
    public int assistCount;

    // 大龙数
    public int bigDragonCount;

    // 小龙数
    public int smallDragonCount;

    @Override
    public String toString() {
        return "TeamInfoData{" +
                "isSuccess=" + isSuccess +
                ", killCount=" + killCount +
                ", deadCount=" + deadCount +
                ", assistCount=" + assistCount +
                ", bigDragonCount=" + bigDragonCount +
                ", smallDragonCount=" + smallDragonCount +
                '}';
    }
}
