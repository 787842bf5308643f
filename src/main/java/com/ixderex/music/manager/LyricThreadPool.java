/*
 * A single-thread DequeExecutor singleton with priority 9 (MAX_PRIORITY - 1). submits records each
 * task's Future in mFutureHashMap under its runnable.
 */
package com.ixderex.music.manager;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 管理线程回调
 */
public class LyricThreadPool extends DequeExecutor {

    public static volatile LyricThreadPool instance;

    public LyricThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            LinkedBlockingDeque<Runnable> workQueue,
                            ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public static void close() {
        getInstance().purge();
        // shutdownNow also interrupts the running task; clear then nulls instance so the next call
        // builds a new pool.
        getInstance().shutdownNow();
        getInstance().clear();
    }

    public static LyricThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (LyricThreadPool.class) {
            if (instance != null) {
                return instance;
            }
            instance = new LyricThreadPool(1, 1, 0L, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setPriority(Thread.MAX_PRIORITY - 1);
                    return thread;
                }

            });
        }
        return instance;
    }

    public static void submits(Job job) {
        submits(job.getRunnable());
    }

    public static void submits(Runnable runnable) {
        // For a Job, the map key is its wrapper runnable, not the Job itself.
        LyricThreadPool instance = getInstance();
        Future future = instance.submit(runnable);
        instance.mFutureHashMap.put(runnable, future);
    }

    @Override
    public void clear() {
        instance = null;
    }
}
