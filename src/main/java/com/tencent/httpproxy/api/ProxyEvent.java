package com.tencent.httpproxy.api;

/**
 * Download Proxy Notify
 */
public interface ProxyEvent
{
}
