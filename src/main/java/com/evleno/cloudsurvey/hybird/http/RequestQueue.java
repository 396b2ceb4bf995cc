/*
 * Limits HttpClientHelper requests to five running threads at a time. enqueue appends to the
 * pending list and starts one if fewer than five are active. finish, called at the end of each
 * run, removes the finished request and starts the next pending one in first-in order.
 */
package com.evleno.cloudsurvey.hybird.http;

import java.util.ArrayList;

public class RequestQueue {
	private ArrayList<Runnable> activeRequests = new ArrayList<Runnable>();
	private ArrayList<Runnable> pendingRequests = new ArrayList<Runnable>();

	private static RequestQueue instance;

	public static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	private void startNext() {
		if (!pendingRequests.isEmpty()) {
			Runnable runnable = pendingRequests.get(0);
			pendingRequests.remove(0);
			activeRequests.add(runnable);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	public synchronized void enqueue(Runnable runnable) {
		pendingRequests.add(runnable);
		// 同时最多执行 5 个请求
		if (activeRequests.size() < 5) {
			startNext();
		}
	}

	public synchronized void finish(Runnable runnable) {
		activeRequests.remove(runnable);
		startNext();
	}
}
