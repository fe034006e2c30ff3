/*
 * Fixed default hosts and ports for the control server, the game server and test endpoints.
 */
package com.tencent.gsdk;

public class GSDKInnerConst
{
	/**
	 * Control port. DEFAULTCONTROLIP and DEFAULTCONTROLURL give the control host as an address and
	 * as a name.
	 */
	public static final int CONTROLPORT = 31002;
	public static final String DEFAULTCONTROLIP = "203.0.113.10";
	public final static String DEFAULTCONTROLURL = "alpha.service.example";
	public static final String DEFAULTGAMEIP = "203.0.113.20";//游戏ip
	public static final int CMP_TESTV_PORT = 31001;
	public static final String CMP_TESTVIP_STRING = "beta.service.example";
	public static final int TESTV_PORT = 10001;
	public static final String TESTVIP_STRING = "203.0.113.30";
}
