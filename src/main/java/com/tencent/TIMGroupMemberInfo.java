package com.tencent;

import com.tencent.imcore.MemberInfo;

/**
 * A member of a group: who, role (200 member, 400 owner), when joined, name card.
 */
public class TIMGroupMemberInfo {
    private final String user;
    private final long role;
    private final long joinTime;
    private final String nameCard;

    TIMGroupMemberInfo(MemberInfo info) {
        this.user = info.getString("identifier");
        this.role = info.getLong("role");
        this.joinTime = info.getLong("joinTime");
        this.nameCard = info.getString("nameCard");
    }

    public String getUser() {
        return user;
    }

    public long getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getNameCard() {
        return nameCard;
    }
}
