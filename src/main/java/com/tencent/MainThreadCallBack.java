package com.tencent;

import com.tencent.imcore.IValueCallback;
import com.tencent.imsdk.IMMsfCoreProxy;

/**
 * Takes the core's answer V to the caller's callback on the main thread, and nothing when the caller
 * gave none: done() makes the caller's value S (value()) and posts success(S), which calls
 * onSuccess; fail() posts failure(), which calls onError. Subclasses may post the SDK's own
 * runnables instead. {@link MainThreadAction} does the same for answers without a value.
 */
abstract class MainThreadCallBack<V, S, T> extends IValueCallback<V> {
    protected TIMValueCallBack<T> callback;

    MainThreadCallBack(TIMValueCallBack<T> callback) {
        this.callback = callback;
    }

    abstract S value(V core);

    @SuppressWarnings("unchecked")
    public void onSuccess(S value) {
        ((TIMValueCallBack<S>) callback).onSuccess(value);
    }

    public void onError(int code, String desc) {
        callback.onError(code, desc);
    }

    Runnable success(final S value) {
        return new Runnable() {
            public void run() {
                onSuccess(value);
            }
        };
    }

    Runnable failure(final int code, final String desc) {
        return new Runnable() {
            public void run() {
                onError(code, desc);
            }
        };
    }

    @Override
    public void done(V core) {
        if (callback != null) {
            IMMsfCoreProxy.mainHandler.post(success(value(core)));
        }
    }

    @Override
    public void fail(int code, String desc) {
        if (callback != null) {
            IMMsfCoreProxy.mainHandler.post(failure(code, desc));
        }
    }
}
