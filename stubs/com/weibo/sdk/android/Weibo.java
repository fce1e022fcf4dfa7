// Stand-in for Sina Weibo SDK's Weibo: the sign-in dialog. No Weibo sign-in service is reachable here, so startDialog answers onError.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
	private static Weibo sInstance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null)
			sInstance = new Weibo();
		return sInstance;
	}

	public void startDialog(Context context, WeiboParameters parameters, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new WeiboDialogError("新浪微博登录在此不可用"));
			}
		});
	}
}
