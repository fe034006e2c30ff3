/*
 * Plain holder for when an ad window starts, how long it lasts and when it ends.
 */
package com.tencent.qqlive.mediaplayer.videoad;

public class AdPositionInfo
{
	public int startTime;// 窗口开始显示时间点
	public int duration;// 窗口显示时间段
	public int endTime; // 窗口结束显示时间点
}
