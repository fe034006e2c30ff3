package com.tencent;

/**
 * Told of the outcome of an operation that returns a value.
 */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
