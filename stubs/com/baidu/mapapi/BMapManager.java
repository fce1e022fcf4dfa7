// Stand-in for Baidu map SDK's BMapManager: no key check and no map engine here; it only keeps the context for MKSearch.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context mContext;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** Nothing to check or report: the listener is never called. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public Context getContext() {
		return mContext;
	}
}
