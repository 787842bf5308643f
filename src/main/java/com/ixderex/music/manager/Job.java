/*
 * Base class for background work. Subclasses implement run, and the pool executes the wrapper
 * runnable built in the constructor. That wrapper runs the job, marks it finished, posts
 * MSG_FINISHED with the job to SDKEngine's handler unless it was cancelled, and removes it from
 * its pool. cancel and purge withdraw any pending finished message for this job.
 */
package com.ixderex.music.manager;

import android.os.Handler;
import android.os.Message;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.utils.LogUtil;

public abstract class Job implements Cancelable {
    public static final String TAG = "Job";

    /**
     * Shared counter that gives default names such as Job-0 and Job-1.
     */
    public static int count = 0;

    public String mName;
    public int mMaxTime;

    public boolean mCanceled;
    public boolean mFinished;

    public ThreadPool mThreadPool;

    public Runnable mRunnable;

    public Job() {
        mName = TAG + "-" + (count++);

        // Every job defaults to JobManager as its pool, so creating a job also creates JobManager.
        mThreadPool = JobManager.getInstance();
        mMaxTime = 30000;
        mRunnable = new Runnable() {

            @Override
            public void run() {

                Job.this.run();
                // Set even when the job was cancelled; only the finished message is skipped.
                mFinished = true;

                // 成功的job才返回给主线程
                if (!isCancel()) {
                    SDKEngine engine = SDKEngine.getInstance();
                    Handler handler = engine.getHandler();
                    if (handler != null) {
                        Message msg = handler.obtainMessage(SDKEngine.MSG_FINISHED, Job.this);
                        msg.sendToTarget();
                    }
                }
                LogUtil.d(TAG, mName + " finished, bye!");

                if (mThreadPool != null) {
                    // Removing the job from its pool after each run keeps that pool from holding
                    // finished jobs.
                    mThreadPool.remove(Job.this);
                    
                }
           }
        };
    }

    public abstract void run();

    public final void setThreadPool(ThreadPool pool) {
        mThreadPool = pool;
    }

    public void start() {
        if (mThreadPool == null) {
            return;
        }
        mThreadPool.put(this);
    }

    @Override
    public void finalize() throws Throwable {
        if (mThreadPool != null) {
            mThreadPool.remove(this);
        }
        super.finalize();
    }

    @Override
    public boolean isCancel() {
        if (mCanceled) {
            LogUtil.i(TAG, Thread.currentThread().getName() + ", " + getName()
                    + " canceled");
        }
        return mCanceled;
    }

    public boolean isFinish() {
        return mFinished;
    }

    /**
     * removeMessages matches the job as the message object, so only this job's pending finished
     * message is dropped.
     */
    public void cancel() {
        mCanceled = true;
        SDKEngine engine = SDKEngine.getInstance();
        Handler handler = engine.getHandler();
        if (handler != null) {
            handler.removeMessages(SDKEngine.MSG_FINISHED, this);
        }
        if (mThreadPool != null) {
            mThreadPool.remove(Job.this);
        }
    }

    /**
     * Unlike cancel, this leaves the job in its pool.
     */
    public void purge() {
        SDKEngine engine = SDKEngine.getInstance();
        Handler handler = engine.getHandler();
        if (handler != null) {
            handler.removeMessages(SDKEngine.MSG_FINISHED, this);
        }
        mCanceled = true;
    }

    public void onPostRun() {
    }

    public void onTimeOut() {
    }

    public int getMaxTime() {
        return mMaxTime;
    }

    public void setMaxTime(int maxTime) {
        mMaxTime = maxTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Runnable getRunnable() {
        return mRunnable;
    }
}
