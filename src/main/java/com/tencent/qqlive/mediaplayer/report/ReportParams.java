package com.tencent.qqlive.mediaplayer.report;

/**
 * TODO
 */
public class ReportParams {
}
