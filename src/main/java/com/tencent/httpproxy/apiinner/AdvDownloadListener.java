/*
 * Empty marker interface; IPlayManager.setAdvDownloadListener takes it as its parameter type.
 */
package com.tencent.httpproxy.apiinner;

public abstract interface AdvDownloadListener
{
}
