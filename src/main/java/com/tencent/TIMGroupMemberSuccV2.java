package com.tencent;

import java.util.List;

/**
 * A page of a group's members and where the next page starts (0 when there is none).
 */
public class TIMGroupMemberSuccV2 {
    private final long nextSeq;
    private final List<TIMGroupMemberInfo> memberInfoList;

    TIMGroupMemberSuccV2(long nextSeq, List<TIMGroupMemberInfo> memberInfoList) {
        this.nextSeq = nextSeq;
        this.memberInfoList = memberInfoList;
    }

    public long getNextSeq() {
        return nextSeq;
    }

    public List<TIMGroupMemberInfo> getMemberInfoList() {
        return memberInfoList;
    }
}
