package com.tencent.ads.service;

import com.tencent.ads.utility.SLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sends the ad report pings: each at once on a worker thread; those that fail go to a queue that
 * is worked through again every 30 s until it is empty.
 */
public class InternetService {
	private static final long RETRY_PERIOD_S = 30;
	private static InternetService instance;

	final Queue<PingRequest> pingQueue = new ConcurrentLinkedQueue<PingRequest>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> queueTask;

	public static synchronized InternetService getInstance() {
		if (instance == null) {
			instance = new InternetService();
		}
		return instance;
	}

	public void submit(PingRequest request) {
		if (request != null) {
			executor.execute(new PingTask(this, request));
		}
	}

	synchronized void startQueue() {
		if (queueTask == null) {
			queueTask = scheduler.scheduleWithFixedDelay(new PingQueueWorker(this), RETRY_PERIOD_S, RETRY_PERIOD_S,
					TimeUnit.SECONDS);
		}
	}

	synchronized void onQueueEmpty() {
		if (queueTask != null) {
			queueTask.cancel(false);
			queueTask = null;
		}
	}

	void onPingFailed(PingRequest request) {
		SLog.d("InternetService", "ping failed, queued: " + request.getUrl());
	}

	void onPingRetry(PingRequest request) {
		request.increaseRepeatCount();
	}

	void onPingDone(int taskId) {
		SLog.d("InternetService", "ping done: " + taskId);
	}
}
