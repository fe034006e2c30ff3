/*
 * Passes add-friend results on to the caller's TIMValueCallBack, then records the outcome with
 * BeaconUtil.onEvent under BeaconEvents.addFriend, flagged true on success and false on failure.
 */
package com.tencent;

import com.tencent.statistics.BeaconEvents;
import com.tencent.statistics.BeaconUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AddFriendCallBack extends TIMFriendshipManager.FriendResultCallBack<List<TIMFriendResult>> {
    AddFriendCallBack(TIMFriendshipManager manager, TIMValueCallBack<List<TIMFriendResult>> callback) {
      manager.super(callback);
  }

    @Override
    public void onError(int code, String desc) {
        Map<String, String> params = new HashMap();
        // Only failures carry params, and the caller is told before the event is sent; code 1 with
        // desc "busy" gives "bindID failed|code: 1 desc: busy".
        params.put("param_FailCode", "bindID failed|code: " + code + " desc: " + desc);
        this.callback.onError(code, desc);
        BeaconUtil.onEvent(BeaconEvents.addFriend, false, -1L, -1L, params, false);
    }

    @Override
    public void onSuccess(List<TIMFriendResult> result) {
        this.callback.onSuccess(result);
        BeaconUtil.onEvent(BeaconEvents.addFriend, true, -1L, -1L, (Map)null, false);
    }
}
