package com.tencent.qqlive.mediaplayer.utils;

/**
 * TODO
 */
public class LogoDownloadTask {
}
