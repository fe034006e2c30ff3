/*
 * Value object holding speed status, network type and delay. toString prints all three.
 */
package com.tencent.gsdk;

import android.content.Context;

import com.tencent.gsdk.utils.DevicesInfo;

public class SpeedInfo
{
	public int status;
	public int netType;
	public int delay;

	public SpeedInfo(int status, int delay)
	{
		this.status = status;
		// Looks up the network type through DevicesInfo using the SpeedManager singleton's
		// context, so SpeedManager must already hold a context.
		Context context = SpeedManager.getInstance().getContext();
		this.netType = DevicesInfo.getNetworkState(context);
		this.delay = delay;
	}

	public SpeedInfo(int status, int netType, int delay)
	{
		this.status = status;
		this.netType = netType;
		this.delay = delay;
	}

	@Override
	public String toString()
	{
		return "status: " + status + ", netType: " + netType + ", delay: "
			+ delay;
	}
}
