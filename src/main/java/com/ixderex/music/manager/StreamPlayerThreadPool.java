/*
 * Keeps one shared executor for song playback tasks and mirrors the download pool's lifecycle.
 * getInstance builds the pool lazily under a class lock: one core thread, one maximum thread, a
 * zero keep-alive and an unbounded LinkedBlockingDeque. submits stores each Future in the
 * inherited mFutureHashMap under its Runnable. close purges, calls shutdownNow and then nulls
 * instance, and in that order, so a later getInstance starts over with a fresh pool.
 */
package com.ixderex.music.manager;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/*
 * 播放歌曲的线程操作类
 */
public class StreamPlayerThreadPool extends DequeExecutor {
    /**
     * Volatile so that a reader taking the fast path without the lock never sees a
     * half-constructed pool.
     */
    public static volatile StreamPlayerThreadPool instance = null;

    public StreamPlayerThreadPool(final int coreCount, final int maxCount, final long liveTime, final TimeUnit timeUnit, final LinkedBlockingDeque<Runnable> taskQueue, final ThreadFactory factory){
        super(coreCount, maxCount, liveTime, timeUnit, taskQueue, factory);
    }

    static public void close(){
        getInstance().purge();
        getInstance().shutdownNow();
        // Runs after shutdownNow, so the pool being stopped is the same one the first two calls
        // used.
        getInstance().clear();
    }

    @Override
    public void clear() {
        // Forgets the singleton without touching its threads; the pool must already be shut down,
        // as close does.
        instance = null;
    }

    static public StreamPlayerThreadPool getInstance(){
        if (instance != null) {
            return instance;
        }
        // Re-checked inside the lock because another thread may have built the pool after the
        // first null check.
        synchronized (StreamPlayerThreadPool.class) {
            if (instance != null) {
                return instance;
            }
            instance = new StreamPlayerThreadPool(
                    1,
                    1,
                    0L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    new ThreadFactory() {
                        public Thread newThread(Runnable runnable) {
                            Thread thread = new Thread(runnable);
                            // The highest priority, above the download pool's 6.
                            thread.setPriority(Thread.MAX_PRIORITY);
                            return thread;
                        }
                    }
            );
        }
        return instance;
    }

    static public void submits(Job job){
        submits(job.getRunnable());
    }

    static public void submits(Runnable task){
        StreamPlayerThreadPool pool = getInstance();
        Future<?> future = pool.submit(task);
        // A Runnable submitted again replaces its earlier Future in the map.
        pool.mFutureHashMap.put(task, future);
    }
}
