package com.tencent.gsdk;

import com.tencent.gsdk.core.KartinParams;

/**
 * The result of a network diagnosis (kartin query): the delay of each hop ("jump_"), with the
 * status and text that the cloud rules gave each of them, and the overall star rating.
 */
public class KartinRet
{
	public String tag = "";
	public int flag = GSDKConst.KARTIN_FLAG_OTHER_REASONS;
	public String desc = GSDKConst.KARTIN_REASON_OTHER_REASONS;

	public int jump_network = -1;
	public int jump_signal = -1;
	public int signal_status = 0;
	public String signal_desc = "";
	public int jump_router = -1;
	public int router_status = 0;
	public String router_desc = "";
	public int jump_export = -1;
	public int export_status = 0;
	public String export_desc = "";
	public int jump_terminal = -1;
	public int terminal_status = 0;
	public String terminal_desc = "";
	public int jump_proxy = -1;
	public int jump_edge = -1;
	public int jump_direct = -1;
	public int direct_status = 0;
	public String direct_desc = "";
	public int netinfo_status = 0;
	public String netinfo_desc = "";
	public int network_star = 0;

	public KartinRet()
	{
	}

	/**
	 * Takes the hops from the measured parameters: B network type, C signal, D direct delay,
	 * E forward delay, F router, G terminal, H export, I edge.
	 */
	public KartinRet(KartinParams params)
	{
		jump_network = params.valueB;
		jump_signal = params.valueC;
		jump_direct = params.valueD;
		jump_proxy = params.valueE;
		jump_router = params.valueF;
		jump_terminal = params.valueG;
		jump_export = params.valueH;
		jump_edge = params.valueI;
	}
}
