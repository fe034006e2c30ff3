package com.tencent;

import com.tencent.imcore.GroupDetailInfo;

/**
 * A group's details: id, name, type, owner, creation time, member count, introduction.
 */
public class TIMGroupDetailInfo extends TIMGroupBaseInfo {
    private final String groupOwner;
    private final long createTime;
    private final long memberNum;
    private final String groupIntroduction;

    TIMGroupDetailInfo(GroupDetailInfo info) {
        super(info);
        this.groupOwner = info.getString("owner");
        this.createTime = info.getLong("createTime");
        this.memberNum = info.getLong("memberNum");
        this.groupIntroduction = info.getString("introduction");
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
