package com.tencent;

import com.tencent.imcore.ICallback;
import com.tencent.imsdk.IMMsfCoreProxy;

/** As {@link MainThreadCallBack}, for the core's answers without a value. */
abstract class MainThreadAction extends ICallback {
    protected TIMCallBack callback;

    MainThreadAction(TIMCallBack callback) {
        this.callback = callback;
    }

    public void onSuccess() {
        callback.onSuccess();
    }

    public void onError(int code, String desc) {
        callback.onError(code, desc);
    }

    Runnable success() {
        return new Runnable() {
            public void run() {
                onSuccess();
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
    public void done() {
        if (callback != null) {
            IMMsfCoreProxy.mainHandler.post(success());
        }
    }

    @Override
    public void fail(int code, String desc) {
        if (callback != null) {
            IMMsfCoreProxy.mainHandler.post(failure(code, desc));
        }
    }
}
