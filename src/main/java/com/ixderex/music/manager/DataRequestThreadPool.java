/*
 * Runs data-request work on one shared, lazily created executor of five threads fed by an
 * unbounded deque. The static submit passes the Runnable a Job supplies to that executor, and
 * close purges and shuts it down.
 */
package com.ixderex.music.manager;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DataRequestThreadPool extends ThreadPoolExecutor {

	public final static String TAG = "DataRequestThreadPool";

	/**
	 * Core and maximum sizes are equal and the queue is unbounded, so the pool never grows beyond
	 * five threads. Extra tasks wait in the deque.
	 */
	public static final int DEFAULT_CORE_POOL_SIZE = 5;

	public static final int DEFAULT_MAX_POOL_SIZE = 5;

	public static volatile DataRequestThreadPool instance;

	public LinkedBlockingDeque<Runnable> mWorkQueue;

	public DataRequestThreadPool(int corePoolSize, int maximumPoolSize,
								  long keepAliveTime, TimeUnit unit,
								  LinkedBlockingDeque<Runnable> workQueue,
								  ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		mWorkQueue = workQueue;
	}

	/**
	 * The instance is not cleared afterwards. getInstance keeps returning this shut-down pool,
	 * which rejects new tasks with RejectedExecutionException.
	 */
	public static void close() {
		getInstance().purge();
		getInstance().shutdown();
	}

	/**
	 * Double-checked locking on the volatile field ensures only one pool is built, even when
	 * threads race on the first call.
	 */
	public static DataRequestThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (DataRequestThreadPool.class) {
			if (instance == null) {
				instance = new DataRequestThreadPool(
						DEFAULT_CORE_POOL_SIZE,
						DEFAULT_MAX_POOL_SIZE,
						10, TimeUnit.SECONDS,
						new LinkedBlockingDeque<Runnable>(),
						// create the new delegate thread pool.
						new ThreadFactory() {
							@Override
							public Thread newThread(Runnable r) {
								Thread thread = new Thread(r);
								// NORM_PRIORITY + 3 is priority 8, above normal threads.
								thread.setPriority(Thread.NORM_PRIORITY + 3);
								return thread;
							}
						});
			}
		}
		return instance;
	}

	/**
	 * To add an job into the thread pool.
	 * @param job the job instance
	 */
	public static void submit(Job job) {
		getInstance().submit(job.getRunnable());
	}

	@Override
	public void execute(Runnable r) {
		super.execute(r);
		mWorkQueue.addFirst(r);
	}
}
