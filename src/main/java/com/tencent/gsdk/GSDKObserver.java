/*
 * Callbacks that a host registers through GSDKPlatform.GSDKSetObserver, for start-speed results
 * and for Kartin query results.
 */
package com.tencent.gsdk;

public interface GSDKObserver
{
	public void OnStartSpeedNotify(int errCode, int resultCode, String errMsg);

	/**
	 * Unlike GHObserver, this callback spreads the Kartin result across primitive and string
	 * parameters instead of passing one object.
	 */
	public void OnQueryKartinNotify(String tag, int flag, String description, int errcode, int outmsgCode,
		int controlPort, int cdnPort, String speedVips,
		int accessCount, int irange, String mnaList, int badNet, int mastermnatime_limit,
		String cdnMasterIps, int authtimes, int queryStartSpeed, String domain,
		int vport, int currentNetwork, int batteryLevel, String vmem, int charging, String reasonList);
}
