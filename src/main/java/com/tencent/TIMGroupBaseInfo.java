package com.tencent;

import com.tencent.imcore.CoreObject;

/**
 * A group the signed-in user belongs to: id, name, type (from the core's base or detail info).
 */
public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;

    TIMGroupBaseInfo(CoreObject info) {
        this.groupId = info.getString("id");
        this.groupName = info.getString("name");
        this.groupType = info.getString("type");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }
}
