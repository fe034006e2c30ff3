package com.tencent.gamehelper.update;

/**
 * What a download handler receives in Message.what: the codes DownloadThread sends.
 */
public class DownloadMessages {
    public static int MSG_PROGRESS = DownloadThread.MSG_PROGRESS;
    public static int MSG_ERROR = DownloadThread.MSG_ERROR;
    public static int MSG_STOPPED = DownloadThread.MSG_STOPPED;
}
