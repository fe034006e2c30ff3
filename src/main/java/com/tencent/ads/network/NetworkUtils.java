package com.tencent.ads.network;

/**
 * TODO
 */
public class NetworkUtils {
}
