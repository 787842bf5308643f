/*
 * Keeps one lazily created, shared DatabaseThreadPool, configured with two as both its core and
 * maximum size. The static submit hands each Job to it through put.
 */
package com.ixderex.music.manager;

public class DatabaseThreadPool extends ThreadPool {

	public static final int DEFAULT_CORE_POOL_SIZE = 2;

	public static final int DEFAULT_MAX_POOL_SIZE = 2;

	public static volatile DatabaseThreadPool instance;

	public DatabaseThreadPool() {
		super(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 60L, DEFAULT_MAX_POOL_SIZE);
	}

	/**
	 * The instance is not cleared, so getInstance keeps returning this same pool afterwards.
	 */
	public static void close() {
		getInstance().purge();
		getInstance().shutdown();
	}

	public static DatabaseThreadPool getInstance() {
		if (instance != null) {
			return instance;
		}
		synchronized (DatabaseThreadPool.class) {
			if (instance == null) {
				instance = new DatabaseThreadPool();
			}
		}
		return instance;
	}

	/**
	 * To add an job into the thread pool.
	 * @param job the job instance
	 */
	public static void submit(Job job) {
		getInstance().put(job);
	}
}
