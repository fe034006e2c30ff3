/*
 * Turns raw friend results into check results for the caller. Errors pass straight through, while
 * on success each TIMFriendResult is wrapped in a new TIMFriendCheckResult, keeping list order.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

final class FriendCheckResultCallBack extends TIMFriendshipManager.FriendResultCallBack<List<TIMFriendCheckResult>> {
    FriendCheckResultCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMFriendCheckResult>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(List<TIMFriendResult> result) {
        List<TIMFriendCheckResult> resultList = new ArrayList();

        // An empty result yields an empty list, which is still delivered to onSuccess.
        for(int i = 0; i < result.size(); ++i) {
            TIMFriendResult r = result.get(i);
            resultList.add(new TIMFriendCheckResult(r));
        }

        this.callback.onSuccess(resultList);
    }
}
