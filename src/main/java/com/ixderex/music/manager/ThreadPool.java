/*
 * Wraps a ThreadPoolExecutor over an unbounded LinkedBlockingQueue and tracks each submitted Job
 * with its Future so that jobs can be cancelled one at a time or all together. put can schedule an
 * MSG_TIMEOUT message on the SDKEngine handler that carries the job, then submits the job's
 * Runnable and links the job back to this pool; remove and purge undo these steps. The job map is
 * a WeakHashMap, so a Job that nothing else references can drop out of it. shutdown and
 * shutdownNow both purge before stopping the executor.
 */
package com.ixderex.music.manager;

import android.os.Handler;

import com.ixderex.music.SDKEngine;
import com.ixderex.utils.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadPool {
	public ThreadPoolExecutor mPool;
	public String TAG = this.getClass().getSimpleName();
	public WeakHashMap<Job, Future<?>> mThreads = new WeakHashMap<Job, Future<?>>();
	public LinkedBlockingQueue<Runnable> mBlockQueue = new LinkedBlockingQueue<Runnable>();
	
	/**
	 * Leaves mPool null, so isShutdown reports true and put ignores every job.
	 */
	public ThreadPool(){
		
	}

	public ThreadPool(final int coreCount, final int maxCount, final long liveTime, final int threadPriority){
		mPool = new ThreadPoolExecutor(coreCount, maxCount, liveTime, TimeUnit.SECONDS, mBlockQueue, new ThreadFactory(){
			@Override
			public Thread newThread(final Runnable task) {
				final Thread thread = new Thread(task);
				thread.setPriority(threadPriority);
				return thread;
			}
		});

		// The queue has no size limit, so rejection mainly happens after shutdown; the handler
		// logs and empties the pending queue rather than throwing.
		mPool.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(final Runnable runnable, final ThreadPoolExecutor executor) {
				LogUtil.e(TAG, "rejectedExecution");
				if(mBlockQueue != null){
					mBlockQueue.clear();
				}
			}
		});
	}

	public int getQueueSize(){
		return mBlockQueue.size();
	}

	public boolean isShutdown(){
		if(mPool != null){
			return mPool.isShutdown();
		}

		return true;
	}

	public void purge(){
		mPool.purge();
		mBlockQueue.clear();
		if(!mThreads.isEmpty()){
			Set<Job> keySet = mThreads.keySet();
			LogUtil.i("ThreadPool", "Thread Size::" + keySet.size());
			// If the map changes while its key set is being iterated, the
			// ConcurrentModificationException is printed and mThreads is not cleared.
			try {
				for(Job job : keySet){
					job.purge();
					// Cancel timing counter
					Handler handler = SDKEngine.getInstance().getHandler();
					if(handler != null){
						// The job is the message object, so only this job's timeout is removed.
						handler.removeMessages(SDKEngine.MSG_TIMEOUT, job);
					}

					LogUtil.i("ThreadPool", "Purge thread pool, " + job.getName() + " removed!");

					Future<?> future = mThreads.get(job);
					if(future != null){
						future.cancel(true);
					}
				}

				mThreads.clear();
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
		}
	}

	public void put(Job job){
		if(job != null && !isShutdown()){
			LogUtil.d("ThreadPool", "Put " + job.getName() + " into thread pool!");

			// A max time of zero or less schedules no timeout message.
			if(job.getMaxTime() > 0){
				// Timing counter
				Handler handler = SDKEngine.getInstance().getHandler();
				if(handler != null){
					handler.sendMessageDelayed(handler.obtainMessage(SDKEngine.MSG_TIMEOUT, job),job.getMaxTime());
				}
			}

			Future<?> future = mPool.submit(job.getRunnable());
			job.setThreadPool(this);
			mThreads.put(job, future);
		}
	}

	public void remove(Job job){
		if(job == null){
			return ;
		}
		Handler handler = SDKEngine.getInstance().getHandler();
		if(handler != null){
			handler.removeMessages(SDKEngine.MSG_TIMEOUT, job);
		}

		// Removing the job from the map and cancelling with interrupt stops it whether it is
		// waiting or running.
		Future<?> future = mThreads.remove(job);
		if(future != null){
			LogUtil.i(TAG, Thread.currentThread().getName() + ", future cancel");
			future.cancel(true);
		}

		mPool.remove(job.getRunnable());
		job.setThreadPool(null);
	}

	public void shutdown(){
		// purge runs first so that tracked jobs and their timeout messages are cancelled before
		// the executor stops taking work.
		purge();
		mPool.shutdown();
	}

	public void shutdownNow(){
		purge();
		mPool.shutdownNow();
	}
}
