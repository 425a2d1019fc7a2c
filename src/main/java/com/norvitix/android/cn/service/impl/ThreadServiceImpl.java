package com.norvitix.android.cn.service.impl;

import com.norvitix.android.cn.service.ThreadService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the image executor: a small pool of background threads for image work.
 */
public class ThreadServiceImpl implements ThreadService {

	private static final int IMAGE_THREADS = 3;

	private ExecutorService imageExecutor;

	/**
	 * Starts the pool once; later calls keep the running one.
	 */
	@Override
	public synchronized void startImageExecutor() {
		if (imageExecutor == null || imageExecutor.isShutdown()) {
			imageExecutor = Executors.newFixedThreadPool(IMAGE_THREADS);
		}
	}
}
