/*
 * Packs send options into one int: the priority uses mask 0x60, the callback thread uses mask
 * 0x18, and the low bits hold transport and heartbeat flags. Options are combined by OR. For
 * example, NORMAL | CALLBACK_RUN_ON_UI | TCP is 0x29; getPriority gives 0x20 and
 * getCallbackRunType gives 0x08.
 */
package meri.service;

public class SharkCommonConst {
	// bit7-6，优先级
	public static final int SEND_JCE_PRIORITY_LOW_1 = 0x0;
	public static final int SEND_JCE_PRIORITY_NORMAL = 0x20;
	public static final int SEND_JCE_PRIORITY_HIGH_1 = 0x40;

	// bit5-4，回调线程
	public static final int CALLBACK_RUN_ON_THREAD = 0x0;
	public static final int CALLBACK_RUN_ON_UI = 0x8;
	public static final int CALLBACK_RUN_ON_NET_THREAD = 0x10;
	
	//bit2-1 http or tcp
	public static final int HTTP = 0x0;
	public static final int TCP = 0x1;
	public static final int KEEP_CONNECTION = 0x2;
	
	/**
	 * Value 4 does not overlap the transport bits or either mask, so it can be ORed in alongside
	 * them.
	 */
	public static final int HEARTBEAT_PACKET = 4;

	public static final int getPriority(int sendPriority) {
		return (sendPriority & 0x60);
	}

	public static final int getCallbackRunType(int sendPriority) {
		return (sendPriority & 0x18);
	}
}
