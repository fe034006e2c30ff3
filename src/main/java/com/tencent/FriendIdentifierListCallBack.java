/*
 * Reduces friend results to identifiers. On success it collects getIdentifer() from each
 * TIMFriendResult in list order and passes the strings on; errors are forwarded unchanged.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FriendIdentifierListCallBack extends TIMFriendshipManager.FriendResultCallBack<List<String>> {
    FriendIdentifierListCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<String>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMFriendResult> result) {
        List<String> resultList = new ArrayList();
        // The raw Iterator requires the cast below; an empty result gives an empty list to
        // onSuccess.
        Iterator resultIterator = result.iterator();

        while(resultIterator.hasNext()) {
            TIMFriendResult oneResult = (TIMFriendResult)resultIterator.next();
            resultList.add(oneResult.getIdentifer());
        }

        this.callback.onSuccess(resultList);
    }
}
