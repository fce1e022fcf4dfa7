// Stand-in for Sina Weibo SDK's Oauth2AccessToken: a token and the time it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String mAccessToken;
	private long mExpiresTime;

	/** expiresIn: seconds from now, as Weibo hands them out. */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		if (!TextUtils.isEmpty(expiresIn))
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getToken() {
		return mAccessToken;
	}

	/** True when a token is set and its expiry is in the future. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
	}
}
