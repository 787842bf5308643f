/*
 * A single-thread ThreadPool kept as a lazily built singleton; submit queues a Job with put.
 */
package com.ixderex.music.manager;

/**
 * 立即执行的单一线程池
 * 
 *
 */
public class InstantThreadPool extends ThreadPool {
    public static final String TAG = "InstantThreadPool";

    public static volatile InstantThreadPool instance;

    public InstantThreadPool() {
        super(1, 1, 0L, 10);
    }

    /**
     * clear must come last: it nulls instance, and any getInstance call after it would build a new
     * pool.
     */
    public static void close() {
        getInstance().purge();
        getInstance().shutdown();
        getInstance().clear();
    }

    public static InstantThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (InstantThreadPool.class) {
            if (instance == null) {
                instance = new InstantThreadPool();
            }
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }

    public static void submit(Job job) {
        getInstance().put(job);
    }
}
