package com.tencent;

import com.tencent.imcore.MemberResult;

/**
 * The outcome of adding or removing one group member: 0 failed, 1 done, 2 already a member.
 */
public class TIMGroupMemberResult {
    private final String user;
    private final long result;

    TIMGroupMemberResult(MemberResult result) {
        this.user = result.getString("identifier");
        this.result = result.getLong("result");
    }

    public String getUser() {
        return user;
    }

    public long getResult() {
        return result;
    }
}
