/*
 * An abstract executor that keeps at most one task waiting. Before each execute it empties the
 * waiting deque and cancels any future recorded for the dropped runnables; a task already running
 * is not touched. For example, with the single worker busy and A waiting, executing B removes A
 * and then queues B.
 */
package com.ixderex.music.manager;

import com.ixderex.utils.LogUtil;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class DequeExecutor extends ThreadPoolExecutor{

	public static final int DEFAULT_CORE_POOL_SIZE = 1 ;

	public static final int DEFAULT_MAX_POOL_SIZE = 1 ;


	/**
	 * Weak keys let an entry disappear once its runnable is no longer referenced elsewhere.
	 */
	public WeakHashMap<Runnable, Future<?>> mFutureHashMap ;

	public LinkedBlockingDeque<Runnable> mWorkQueue ;
		
	public DequeExecutor(int corePoolSize ,int maximumPoolSize ,
			long keepAliveTime, TimeUnit unit ,
			LinkedBlockingDeque<Runnable> workQueue ,ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime,unit, workQueue, threadFactory) ;

		// for cleaning.
		mWorkQueue = workQueue ;
		mFutureHashMap = new WeakHashMap<Runnable, Future<?>>() ;
	}

	/**
	 * Clears the queued runnables and cancels their futures.
	 */
	public void clear() {
		// Removes each waiting runnable through the iterator, cancelling with interruption any
		// future stored for it.
		BlockingQueue<Runnable> mWorkQueue = this.mWorkQueue ;
		try {
			Iterator<Runnable> mIterator = mWorkQueue.iterator() ;
			while (mIterator.hasNext()) {
				Runnable r = mIterator.next();				
				Future<?> future = mFutureHashMap.remove(r) ;
				
				// Canceling the previous thread.
				if (future != null) {
					LogUtil.i(Thread.currentThread().getName() + ", future cancel");
					future.cancel(true) ;
				}
				mIterator.remove() ;
			}
		} catch (ConcurrentModificationException exception) {
			
			// The fallback works from a snapshot array and removes each element by value, so
			// concurrent changes cannot break the loop.
			Object[] values = mWorkQueue.toArray() ;
			
			for (Object value : values) {
				Future<?> future = mFutureHashMap.remove(value) ;
	
				if (future != null) {
					LogUtil.i(Thread.currentThread().getName() + ", future cancel");
					future.cancel(true) ;
				}
				
				mWorkQueue.remove(value) ;
			}
		}
		
	}
	
	@Override
	public void execute(Runnable r) {
		// Runs before super.execute, which then hands r to the worker or queues it alone, once.
		if (this.getQueueSize() > 0) {
			this.clear() ;
		}
		super.execute(r) ;

	}
	
	public int getQueueSize() {
		// Returns 0 when no queue is set, so execute skips clearing.
		return mWorkQueue != null ? mWorkQueue.size() : 0 ;
	}

}
