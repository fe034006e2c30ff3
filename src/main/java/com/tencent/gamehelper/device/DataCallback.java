package com.tencent.gamehelper.device;

/**
 * Callback for an async request, keyed by requestId.
 */
public interface DataCallback<T> {

    void onData(int requestId, T data, Object extra);

    /**
     * Carries both a numeric and a string result code for the request.
     */
    void onResult(int requestId, int resultCode1, String resultCode2);

}
