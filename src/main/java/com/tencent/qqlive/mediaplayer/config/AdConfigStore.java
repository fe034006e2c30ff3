package com.tencent.qqlive.mediaplayer.config;

/**
 * TODO
 */
public class AdConfigStore {
}
