package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import java.util.LinkedList;

/**
 * Work posted from other threads to run on the GL thread at its next frame.
 */
public class TaskQueue {
	private final LinkedList<Runnable> tasks = new LinkedList<Runnable>();

	public synchronized void add(Runnable task) {
		tasks.add(task);
	}

	/** Runs and removes every task queued so far, in order. */
	public void runAll() {
		while (true) {
			Runnable task;
			synchronized (this) {
				task = tasks.poll();
			}
			if (task == null) {
				return;
			}
			task.run();
		}
	}
}
