/*
 * A shared ThreadPool singleton for general jobs, with MAX_THREAD_COUNT as its second constructor
 * argument.
 */
package com.ixderex.music.manager;

/**
 * 多线程管理系统
 * 
 *
 */
public class JobManager extends ThreadPool {
    public static final String TAG = "JobManager";

    public static volatile JobManager instance;

    public static final int MAX_THREAD_COUNT = 10;

    public JobManager() {
        super(5, MAX_THREAD_COUNT, 3, 6);
    }

    /**
     * instance is not cleared, so later getInstance calls return this shut-down pool.
     */
    public static void stop() {
        getInstance().shutdown();
    }

    public static JobManager getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (JobManager.class) {
            if (instance == null) {
                instance = new JobManager();
            }
        }
        return instance;
    }

    public static void submit(Job job) {
        getInstance().put(job);
    }
}
