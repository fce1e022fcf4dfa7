// Stand-in for QQ SDK's Tencent: keeps token and openid; requestAsync calls QQ's open platform (openmobile.qq.com, which
// stubs/hosts points at the server stand-in) on a thread of its own and hands the listener its JSON answer.
package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private String mAppId;
	private String mAccessToken;
	private long mExpiresTime;
	private String mOpenId;

	public static Tencent createInstance(String appId, Context context) {
		Tencent t = new Tencent();
		t.mAppId = appId;
		return t;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresTime = TextUtils.isEmpty(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	/** GET https://openmobile.qq.com/graphPath with the token, app id, openid and params (httpMethod is not told apart). */
	public void requestAsync(final String graphPath, final Bundle params, String httpMethod, final IRequestListener listener,
			final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder url = new StringBuilder("https://openmobile.qq.com/" + graphPath + "?access_token=" + mAccessToken
							+ "&oauth_consumer_key=" + mAppId + "&openid=" + mOpenId);
					for (String key : params == null ? new Bundle().keySet() : params.keySet())
						url.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
					InputStream in = new URL(url.toString()).openStream();
					String json = new String(in.readAllBytes(), "UTF-8");
					in.close();
					listener.onComplete(new JSONObject(json), state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				} catch (JSONException e) {
					// An answer that is not JSON is reported through onIOException here, because
					// this stub's listener has no onJSONException, which the QQ SDK's
					// IRequestListener has.
					listener.onIOException(new IOException(e.getMessage()), state);
				}
			}
		}.start();
	}
}
