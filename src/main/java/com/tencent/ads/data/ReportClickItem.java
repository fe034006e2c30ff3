package com.tencent.ads.data;

/**
 * TODO
 */
public class ReportClickItem {
}
