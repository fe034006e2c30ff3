package com.tencent;

import com.tencent.imcore.ICallback;

/**
 * Takes the core's answer to an operation without a value and hands it to the caller's callback.
 */
abstract class CallbackWrapper extends ICallback {
    protected TIMCallBack callback;

    CallbackWrapper(TIMCallBack callback) {
        this.callback = callback;
    }

    public abstract void onSuccess();

    public abstract void onError(int code, String desc);

    @Override
    public void done() {
        onSuccess();
    }

    @Override
    public void fail(int code, String desc) {
        onError(code, desc);
    }
}
