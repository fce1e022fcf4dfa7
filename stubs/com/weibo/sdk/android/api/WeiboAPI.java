// Stand-in for Sina Weibo SDK's WeiboAPI: base of the API classes. No Weibo service is reachable here, so every request answers onError.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public abstract class WeiboAPI {
	public static final String API_SERVER = "https://api.weibo.com/2";

	public enum FEATURE {
		ALL
	}

	public enum AUTHOR_FILTER {
		ALL
	}

	protected Oauth2AccessToken oAuth2accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		oAuth2accessToken = accessToken;
	}

	/** Answers on the main looper with onError naming the url. */
	protected void request(final String url, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new WeiboException("新浪微博服务在此不可用: " + url));
			}
		});
	}
}
