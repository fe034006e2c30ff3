/*
 * Lets a plain TIMCallBack stand where a TIMValueCallBack is expected. The success value is
 * discarded and only the no-argument onSuccess fires; errors pass through.
 */
package com.tencent;

final class FriendshipValueToCallBackAdapter implements TIMValueCallBack {
    private TIMCallBack callback;

    FriendshipValueToCallBackAdapter(TIMFriendshipManager manager, TIMCallBack callback) {
      this.callback = callback;
  }

    @Override
    public void onError(int code, String desc) {
        this.callback.onError(code, desc);
    }

    @Override
    public void onSuccess(Object result) {
        this.callback.onSuccess();
    }
}
