/*
 * Holds a float hornorPercent and a list of EffectTeamItem entries; the list starts empty rather
 * than null.
 */
package com.tencent.gamehelper.ui.smoba.model;

import java.util.ArrayList;
import java.util.List;

public class TeamEffectData {

    public float hornorPercent;

    public List<EffectTeamItem> items = new ArrayList<>();

    @Override
    public String toString() {
        return "TeamEffectData{" +
                "hornorPercent=" + hornorPercent +
                ", items=" + items +
                '}';
    }
}
