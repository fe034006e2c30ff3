package com.tencent.gamehelper.webview;

import android.content.Context;

/**
 * 下载配置
 */
public class DownloadConfig {
    public Context context;
    public String title = "";
    public String message = "";
    public boolean overwrite;
    public boolean autoResume;
    public boolean showProgress;
    public boolean notifyOnFinish;
    public boolean verifyChecksum;
    public boolean wifiOnly;
    public String cookie = "";
    public String userAgent = "";
    public String referer = "";
    public String savePath = "";
    public int connectTimeout;
    public int readTimeout;
    public int bufferSize;
    public int retryCount;
    public int threadCount;
    public boolean debugLog;
    public boolean allowRedirect;
}
