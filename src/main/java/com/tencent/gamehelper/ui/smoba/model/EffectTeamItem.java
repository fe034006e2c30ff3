/*
 * Plain holder of one named entry in a TeamEffectData list, carrying a percentage rate and a level
 * string.
 */
package com.tencent.gamehelper.ui.smoba.model;

public final class EffectTeamItem {

    public String name;

    public float rate; // 百分比

    public String level; // 等级

    @Override
    public String toString() {
        return "EffectTeamItem{" +
                "name='" + name + '\'' +
                ", rate=" + rate +
                ", level='" + level + '\'' +
                '}';
    }
}
