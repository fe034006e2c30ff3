/*
 * Shared result codes: integer codes for start-speed outcomes, and paired text reasons and integer
 * flags for Kartin query outcomes.
 */
package com.tencent.gsdk;

public class GSDKConst
{
	//加速返回
	public static final int SPEED_SUCCEED = 0; //成功
	public static final int SPEED_STARTING = 1; //正在加速或者正在等待进行冷却而不能进行加速。
	public static final int SPEED_NONEED = 2; //异网或者网络延迟极低，不需要加速
	public static final int SPEED_NONET = -2; //手机无网络
	public static final int SPEED_NOREACH = -4; //连不上
	public static final int SPEED_JVMFAILED = -1; //jvm虚拟机异常
	public static final int SPEED_CONTROLFAILED = -3; //向控制服发包失败
	public static final int SPEED_HOOKFAILED = -5; //hook失败
	public static final int SPEED_DNSFAILED = -6; //dns失败
	public static final int SPEED_LOADFAILED = -7; //没有成功加载so库
	public static final int SPEED_CONTROLDNSFAILED = -8;//控制服务器域名解析失败
	public static final int SPEED_STARTSPEEDTIMEOUT = -9;//加速接口超时
	public static final int SPEED_STARTSPEEDTIMEOUT2 = -10;//加速接口超时
	public static final int SPEED_MASTERFAILED = -11;//访问master失败
	public static final int SPEED_NEGFAILED = -12;//协商数据包异常

	// kartin log
	public static final String KARTIN_REASON_CLOUD_REQ_FAILED = "请求云控失败";
	public static final String KARTIN_REASON_CDN_MASTER_FAILED = "请求Master失败";
	public static final String KARTIN_REASON_INIT_FAILED = "初始化MNA失败";
	public static final String KARTIN_REASON_NONET_FAILED = "无网络";
	public static final String KARTIN_REASON_NETWORK_CHANGE = "查询过程网络类型切换";
	public static final String KARTIN_REASON_2GNET_CHANGE = "2G网络下网速差";
	public static final String KARTIN_REASON_OTHER_REASONS = "其他情况";
	public static final String KARTIN_REASON_NORMAL = "成功";

	/**
	 * The cloud-control failure and the Master failure both use flag -2. A flag alone cannot tell
	 * them apart, but the paired reason text can.
	 */
	public static final int KARTIN_FLAG_CLOUD_REQ_FAILED = -2; //请求云控失败
	public static final int KARTIN_FLAG_CDN_MASTER_FAILED = -2; //请求Master失败
	public static final int KARTIN_FLAG_INIT_FAILED = -3; //初始化MNA失败
	public static final int KARTIN_FLAG_NONET_FAILED = -1; //无网络
	public static final int KARTIN_FLAG_NETWORK_CHANGE = -4; //查询过程网络类型切换
	public static final int KARTIN_FLAG_2GNET_CHANGE = -5; //2G网络下网速差
	/**
	 * Catch-all flag. Its value lies well outside the -1 to -5 range of the specific failures.
	 */
	public static final int KARTIN_FLAG_OTHER_REASONS = -1000; //其他情况
	public static final int KARTIN_FLAG_NORMAL = 0; //成功
}
