package com.tencent;

/**
 * Told of the outcome of an operation that returns no value.
 */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
