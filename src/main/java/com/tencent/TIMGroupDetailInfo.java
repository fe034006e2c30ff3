package com.tencent;

import com.tencent.imcore.GroupDetailInfo;

/**
 * A group's details: id, name, type, owner, creation time, member count, introduction.
 */
public class TIMGroupDetailInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final String groupOwner;
    private final long createTime;
    private final long memberNum;
    private final String groupIntroduction;

    TIMGroupDetailInfo(GroupDetailInfo info) {
        this.groupId = info.getString("id");
        this.groupName = info.getString("name");
        this.groupType = info.getString("type");
        this.groupOwner = info.getString("owner");
        this.createTime = info.getLong("createTime");
        this.memberNum = info.getLong("memberNum");
        this.groupIntroduction = info.getString("introduction");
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

    public String getGroupOwner() {
        return groupOwner;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getMemberNum() {
        return memberNum;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }
}
