package com.tencent.qqlive.mediaplayer.http;

import android.os.Handler;
import android.os.Looper;

import com.tencent.qqlive.mediaplayer.http.toolbox.BasicNetwork;
import com.tencent.qqlive.mediaplayer.http.toolbox.DiskBasedCache;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;

/**
 * Runs requests on the player's thread pool and answers on the main thread.
 */
public class RequestQueue {
	private final DiskBasedCache cache;
	private final BasicNetwork network;
	private Handler mainHandler;

	public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
		this.cache = cache;
		this.network = network;
	}

	public void start() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public <T> void add(final Request<T> request) {
		ThreadPools.executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					BasicNetwork.NetworkResponse response = network.performRequest(request, request.getHeaders(),
							request.params());
					final T result = request.parseResponse(response.data, response.charset);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							request.deliverResponse(result);
						}
					});
				} catch (final VolleyError e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							request.deliverError(e);
						}
					});
				}
			}
		});
	}
}
