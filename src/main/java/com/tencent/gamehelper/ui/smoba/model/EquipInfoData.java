/*
 * Plain holder pairing an equipment ID with its icon URL, used as one entry of
 * GamerData.equipList.
 */
package com.tencent.gamehelper.ui.smoba.model;

public class EquipInfoData {
    // 装备ID
    public int equId;

    // 装备图片URL
    public String icon;

    @Override
    public String toString() {
        return "EquipInfoData{" +
                "equId=" + equId +
                ", icon='" + icon + '\'' +
                '}';
    }
}
