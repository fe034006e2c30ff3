/*
 * Assigns each service a distinct int id from 1 to 14, so callers can look services up by number.
 * New ids must not reuse an existing value, or two services would map to the same key.
 */
package meri.service;

public interface ServiceName {

	public static final int WINDOW_SERVICE = 1;			// 窗口管理
	public static final int ACTIVITY_SERVICE = 2; 		// Activity管理
	public static final int ALARM_SERVICE = 3; 			// 定时器
	public static final int THREAD_POOL = 4;			// 线程池
	public static final int SHARK_OCEAN = 5;			// SharkOcean
	public static final int RQD = 6;
	public static final int WORK_QUEUE = 7;
	public static final int MESSAGE_SERVICE = 8;		// Message模块
	public static final int STORAGE_SERVICE = 9;		// Storage模块
	public static final int PACKAGEMANAGER_QUEUE = 10;
	public static final int ROOT_SERVICE = 11;
	public static final int PHONESYSTEMINFO_SERVICE = 12; // PhoneSystemInfo
	public static final int QQ_LOGIN = 13;				// QQ登陆
	public static final int NT_SERVICE = 14;			// NT服务

}
