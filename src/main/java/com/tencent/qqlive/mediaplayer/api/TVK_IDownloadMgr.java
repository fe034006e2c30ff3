package com.tencent.qqlive.mediaplayer.api;

/**
 * TODO
 */
public class TVK_IDownloadMgr {
}
