/*
 * Pairs one GamerData with a TeamInfoData and a teamEffectState flag; both objects start non-null,
 * so readers need no null checks unless a field is reassigned.
 */
package com.tencent.gamehelper.ui.smoba.model;

/**
 * 一局对战的数据
 */
public class BattleData {
    public boolean teamEffectState = false;
    public TeamInfoData teamInfoData = new TeamInfoData();
    public GamerData gamerData = new GamerData();

    @Override
    public String toString() {
        return "BattleData{" +
                ", teamEffectState=" + teamEffectState +
                ", teamInfoData=" + teamInfoData +
                ", gamerData=" + gamerData +
                '}';
    }
}
