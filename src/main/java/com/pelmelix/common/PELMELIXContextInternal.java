/*
 * Keeps process-wide SDK state in static fields: one thread pool manager that is created lazily
 * and shared by every caller, and a flag that lets the TccCryptor native library load be skipped
 * once a load has returned.
 */
package com.pelmelix.common;

import pelmelix.common.PELMELIXContext;
import pelmelix.common.internal.utils.LibraryLoadUtil;

public class PELMELIXContextInternal {
	private static boolean mIsSdkLibraryLoaded = false;
	public static final int JNI_ID_TCC_CRYPTOR = 0;

	/**
	 * TMSDK线程池
	 */
	static PELMELIXThreadPoolManager threadPool = null;

	/**
	 * TMSDK互斥锁
	 */
	static Object lock = new Object();

	/**
	 * Return PELMELIX thread pool manager
	 * 获取TMSDK线程池
	 * @return 线程池管理器
	 */
	public static PELMELIXThreadPoolManager getThreadPoolManager() {
		if (threadPool == null) {
			// The first null check avoids locking on every call. The second check, inside the
			// lock, stops two threads that both saw null from each building a manager.
			synchronized (lock) {
				if (threadPool == null) {
					threadPool = new PELMELIXThreadPoolManager();
				}
			}
		}
		return threadPool;
	}

	/**
	 * 加载动态库
	 */
	public static void loadSdkLibraryIfNot()
	{
		if ( !mIsSdkLibraryLoaded )
		{
			LibraryLoadUtil.loadLibrary( PELMELIXContext.getApplicaionContext() , "TccCryptor");
			// The flag is set only after loadLibrary returns, so a load that throws leaves it
			// false and the next call tries again.
			mIsSdkLibraryLoaded = true;
		}
	}
}
