/*
 * Callback that receives a Kartin query result packed into one KartinRet.
 */
package com.tencent.gsdk;

public interface GHObserver
{
	public void OnQueryKartinNotify(KartinRet kartinRet);
}
