package com.tencent;

import java.util.List;

/**
 * The friend requests waiting for an answer.
 */
public class TIMGetFriendPendencyListSucc {
    private final List<TIMFriendPendencyItem> items;

    TIMGetFriendPendencyListSucc(List<TIMFriendPendencyItem> items) {
        this.items = items;
    }

    public List<TIMFriendPendencyItem> getItems() {
        return items;
    }
}
