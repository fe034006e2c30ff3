/*
 * Declares the operations mediaplayer code calls on a download proxy: creating tasks and adding
 * files or URLs to them, setting size, offset, path, priority, speed limits, options and
 * listeners, starting, pausing, resuming, cancelling and deleting them, and reading their size,
 * progress, speed, state, error, retry count and other values. Every method except initTask and
 * setDownloadCallback takes an int task argument first, named taskType here. ProxyFactory.getProxy
 * supplies an implementation loaded by reflection, or null when none is found.
 */
package com.tencent.qqlive.mediaplayer.proxy.api;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;

/***************************************************************************************************
 *
 * 类DownloadProxy : 用于mediaplayer调用下载proxy的api
 *
 **************************************************************************************************/
public interface DownloadProxy {
	public int createTask(int taskType, int year, String drm_filename, long input_interval, int urlType);
	/**
	 * Same argument shape as createTask, except for a boolean flag in place of the long.
	 */
	public int createFlaggedTask(int taskType, int year, String drm_filename, boolean bIsSerialDrmTask, int urlType);
	public int setTaskSize(int taskType, long input_interval);
	public int addTaskFile(int taskType, String str, int year, String drm_filename, long input_interval, int urlType);
	public int addTaskUrl(int taskType, String del_filename, String mCid, long input_interval, int urlType, String dtCfgId, int year);
	public int addTaskUrlEx(int taskType, String file_path, String drm_filename, long input_interval, int urlType, String dtCfgId, int year, int dtDefn);
	public int initTask(Context context, int appid, String pkgName);
	public void startTask(int taskType);
	public void setTaskPriority(int taskType, int year);
	public void setTaskListener(int taskType, TVK_IDownloadMgr.ICallBackListener iCallBackListener);
	public void setTaskPath(int taskType, String mCid);
	/**
	 * Takes a plain Object, so the callback's type is not checked at compile time.
	 */
	public void setDownloadCallback(Object download_marker_callback);
	public boolean checkTask(int taskType, String mCid, int urlType);
	public int updateTask(int taskType, int taskflag, String request_url, boolean bIsRenewDrm, int urlType);
	public int setTaskOffset(int taskType, long input_interval);
	public int removeTaskByName(int taskType, String file_path);
	public int updateTaskUrl(int taskType, String url, String dtCfgId, long input_interval, int urlType, String drm_filename, int year);
	public long getTaskLong(int taskType, String drm_filename, int year);
	public String getTaskName(int taskType);
	public String getTaskInfo(int taskType, int urlType);
	public int queryTask(int taskType, String url, int year);
	/**
	 * pauseTask, resumeTask, cancelTask and deleteTask return nothing, so callers get no result to
	 * check.
	 */
	public void pauseTask(int taskType);
	public void setTaskOption(int taskType, int n_num, int urlType);
	public void resumeTask(int taskType);
	public void setTaskLimit(int taskType, int speed, int speedLimitMode);
	public void cancelTask(int taskType);
	public void deleteTask(int taskType);
	public long getTaskSize(int taskType);
	public long getTaskProgress(int taskType);
	public int getTaskSpeed(int taskType);
	public int getTaskState(int taskType);
	public int getTaskError(int taskType);
	public int getTaskRetryCount(int taskType);
	public int getTaskCount(int taskType);
	public int getTaskType(int taskType);
	public int getTaskFlag(int taskType);
	public int getTaskCode(int taskType);
	public void setTaskState(int taskType, int year, int urlType);
	public int setTaskParam(int taskType, int param, int paramValue);
	public int startTaskWithOptions(int taskType, int paramCount, int year, int year2, boolean bFlag, int n_num);
}
