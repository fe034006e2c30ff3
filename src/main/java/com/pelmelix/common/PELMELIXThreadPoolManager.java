package com.pelmelix.common;

/**
 * Internal class for PELMELIX
 */
public class PELMELIXThreadPoolManager{
	/**
	 * Runs an urgent task on a new thread.
	 * @param runnable
	 * @param name
	 */
	public void addUrgentTask(Runnable runnable, final String name) {
		// Both methods start a new thread on every call; tasks are never queued, pooled or
		// prioritised.
		Thread thread = new Thread(runnable, name);
		thread.start();
	};

	/**
	 * Runs a task on a new thread.
	 * @param runnable
	 * @param name
	 */
	public void addTask(Runnable runnable, final String name) {
		Thread thread = new Thread(runnable, name);
		thread.start();
	}
}
