package com.tencent.ads.data;

/**
 * TODO
 */
public class AdTickerInfo {
}
