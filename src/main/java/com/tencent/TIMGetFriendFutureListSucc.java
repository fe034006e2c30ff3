package com.tencent;

import java.util.List;

/**
 * The future-friends list: requests either way, then recommendations.
 */
public class TIMGetFriendFutureListSucc {
    private final List<TIMFriendFutureItem> items;

    TIMGetFriendFutureListSucc(List<TIMFriendFutureItem> items) {
        this.items = items;
    }

    public List<TIMFriendFutureItem> getItems() {
        return items;
    }
}
