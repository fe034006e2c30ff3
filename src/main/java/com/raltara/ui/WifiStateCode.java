/*
 * Integer result codes: -201 to -211 describe connection outcomes sent to onConnectionFinish, and
 * 0, -1, -2 and -3 describe list refresh results.
 */
package com.raltara.ui;

/**
 * SUCCESS is -210, which is also negative, so listeners must compare against the constants rather
 * than test the sign.
 */
public class WifiStateCode {

	/**
	 * 连接超时
	 */
	public static final int TIME_OUT = -201;

	/**
	 * WIFI未开启
	 */
	public static final int DISABLED = -202;

	/**
	 * 连接配置错误
	 */
	public static final int CONFIG_ERROR = -203;

	/**
	 * 路由异常
	 */
	public static final int ROUTER_ABNORMAL = -204;

	/**
	 * 路由过载
	 */
	public static final int ROUTER_OVERLOAD = -205;

	/**
	 * 密码错误
	 */
	public static final int PASSWORD_ERROR = -206;

	/**
	 * 被新的连接打断
	 */
	public static final int INTERRUPT_BY_NEW_CONNECTION = -207;

	/**
	 * 未知原因失败
	 */
	public static final int UNKNOWN_ERROR = -208;

	/**
	 * wifi 已经断开
	 */
	public static final int DISCONNECTED = -209;

	/**
	 * 连接成功
	 */
	public static final int SUCCESS = -210;

	/**
	 * 取消操作
	 */
	public static final int CANCEL = -211;

	/**
	 * 更新列表失败
	 */
	public static final int UPDATE_FAILED = -2;

	/**
	 * 更新成功,有空闲WIFI但不在设置的阈值内
	 */
	public static final int UPDATE_HAS_FREE_NO_IN_THRESHOLD = 0;

	/**
	 * 更新成功,没有空闲WIFI
	 */
	public static final int UPDATE_SUCCESS_NO_FREE = -1;

	/**
	 * 列表更新失败,没有权限
	 */
	public static final int UPDATE_NO_PERMISSION = -3;

}
