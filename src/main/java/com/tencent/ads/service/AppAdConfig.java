package com.tencent.ads.service;

/**
 * TODO
 */
public class AppAdConfig {
}
