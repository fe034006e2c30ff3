package com.tencent.httpproxy.api;

/**
 * Download Callback
 */
public interface ProxyCallback
{
}
