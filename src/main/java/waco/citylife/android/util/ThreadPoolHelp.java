/*
 * Wraps one ThreadPoolExecutor per instance; callers submit work through the executor that
 * getInstance returns.
 */
package waco.citylife.android.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelp {

	ThreadPoolExecutor mThreadPoolExecutor = null;

	private final int mMinThreadNum = 0;
	private final int mMaxThreadNum = 5;
	private final int mThreadAliveTime = 1; // second
	
	public ThreadPoolHelp() {
		// The queue is unbounded, so the pool never grows past its core size of 0. The executor
		// runs a single worker, so tasks execute one at a time, and an idle worker exits after 1
		// second.
		mThreadPoolExecutor = new ThreadPoolExecutor(mMinThreadNum, mMaxThreadNum, mThreadAliveTime,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	public ThreadPoolExecutor getInstance() {
		return mThreadPoolExecutor;
	}
}
