package com.tencent.gamehelper.device;

/**
 * Callback for an async request, keyed by requestId.
 */
public interface DataCallback<T> {

    void onData(int requestId, T data, Object extra);

    /**
     * Carries a numeric result code and a result text for the request.
     */
    void onResult(int requestId, int resultCode, String resultText);

}
