package com.tencent.ads.view;

/**
 * TODO
 */
public class AdView {
}
