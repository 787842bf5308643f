/*
 * A single shared ThreadPoolExecutor for image jobs, with 8 core threads of normal priority and an
 * unbounded LinkedBlockingQueue. submits runs a Job's wrapper runnable directly, without going
 * through the job's own pool.
 */
package com.ixderex.music.manager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageThreadPool extends ThreadPoolExecutor {
    public static final String TAG = "ImageThreadPool";

    public static final int DEFAULT_CORE_POOL_SIZE = 8;
    /**
     * Equals Integer.MAX_VALUE. With an unbounded queue, tasks beyond the 8 core threads wait in
     * the queue.
     */
    public static final int DEFAULT_MAX_POOL_SIZE = (1 << 31) - 1;

    public static final int KEEP_ALIVE_TIME = 10;

    public static volatile ImageThreadPool instance;

    public ImageThreadPool(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory);
    }

    /**
     * The shut-down instance is kept, so any later submits goes to an executor that rejects new
     * tasks.
     */
    public static void close() {
        getInstance().purge();
        getInstance().shutdown();
    }

    public static ImageThreadPool getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ImageThreadPool.class) {
            if (instance == null) {
                instance = new ImageThreadPool(DEFAULT_CORE_POOL_SIZE,
                        DEFAULT_MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() {

                            @Override
                            public Thread newThread(Runnable r) {
                                Thread thread = new Thread(r);
                                thread.setPriority(Thread.NORM_PRIORITY);
                                return thread;
                            }

                        });
            }
        }
        return instance;
    }

    /**
     * Submits the wrapper from getRunnable, so the Job's finish reporting also runs.
     */
    public static void submits(Job job) {
        getInstance().submit(job.getRunnable());
    }
}
