package com.tencent;

import java.util.List;

/**
 * The join requests of the user's groups and the user's own requests.
 */
public class TIMGroupPendencyListGetSucc {
    private final List<TIMGroupPendencyItem> pendencies;

    TIMGroupPendencyListGetSucc(List<TIMGroupPendencyItem> pendencies) {
        this.pendencies = pendencies;
    }

    public List<TIMGroupPendencyItem> getPendencies() {
        return pendencies;
    }
}
