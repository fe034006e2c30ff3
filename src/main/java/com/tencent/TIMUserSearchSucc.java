package com.tencent;

import java.util.List;

/**
 * A page of the users a search found, and how many it found in all.
 */
public class TIMUserSearchSucc {
    private final long totalNum;
    private final List<TIMUserProfile> infoList;

    TIMUserSearchSucc(long totalNum, List<TIMUserProfile> infoList) {
        this.totalNum = totalNum;
        this.infoList = infoList;
    }

    public long getTotalNum() {
        return totalNum;
    }

    public List<TIMUserProfile> getInfoList() {
        return infoList;
    }
}
