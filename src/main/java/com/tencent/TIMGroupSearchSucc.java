package com.tencent;

import java.util.List;

/**
 * A page of the groups a search found, and how many it found in all.
 */
public class TIMGroupSearchSucc {
    private final long totalNum;
    private final List<TIMGroupDetailInfo> infoList;

    TIMGroupSearchSucc(long totalNum, List<TIMGroupDetailInfo> infoList) {
        this.totalNum = totalNum;
        this.infoList = infoList;
    }

    public long getTotalNum() {
        return totalNum;
    }

    public List<TIMGroupDetailInfo> getInfoList() {
        return infoList;
    }
}
