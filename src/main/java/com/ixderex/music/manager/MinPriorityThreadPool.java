/*
 * A single-thread ThreadPool running at MIN_PRIORITY; getInstance rebuilds it after a shutdown.
 */
package com.ixderex.music.manager;

/**
 * 最低优先级的单线程池
 */
public class MinPriorityThreadPool extends ThreadPool {
    public static final String TAG = "MinPriorityThreadPool";

    public static final int DEFAULT_CORE_POOL_SIZE = 1;

    public static final int DEFAULT_MAX_POOL_SIZE = 1;

    public static volatile MinPriorityThreadPool instance;

    public MinPriorityThreadPool() {
        super(DEFAULT_CORE_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 0,
                Thread.MIN_PRIORITY);
    }

    /**
     * Holds the same class lock that getInstance uses to replace the pool, so shutdown and
     * replacement cannot interleave.
     */
    public static void close() {
        synchronized (MinPriorityThreadPool.class) {
            getInstance().shutdownNow();
        }
    }

    public static MinPriorityThreadPool getInstance() {
        // Replacing a shut-down pool lets submit keep working after close.
        if (instance == null || instance.isShutdown()) {
            synchronized (MinPriorityThreadPool.class) {
                if (instance == null || instance.isShutdown()) {
                    instance = new MinPriorityThreadPool();
                }
            }
        }
        return instance;
    }

    public static void submit(Job job) {
        getInstance().put(job);
    }
}
