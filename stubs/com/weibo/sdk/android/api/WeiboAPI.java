// Stand-in for Sina Weibo SDK's WeiboAPI: base of the API classes. Sends each call with its parameters (and the access token) to the Weibo host the app names, on a thread of its own, and hands the answer to the listener there.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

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

	protected void request(String url, RequestListener listener) {
		request(url, new WeiboParameters(), "GET", listener);
	}

	/** GET puts the parameters in the query, POST in a form body. An answer with a Code other than 0 is a Weibo error. */
	protected void request(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		if (oAuth2accessToken != null)
			params.add("access_token", oAuth2accessToken.getToken());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String q = params.encodeUrl();
					boolean post = "POST".equals(httpMethod);
					HttpURLConnection c = (HttpURLConnection) new URL(post || q.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + q).openConnection();
					if (post) {
						c.setDoOutput(true);
						c.getOutputStream().write(q.toString().getBytes("UTF-8"));
					}
					InputStream in = c.getInputStream();
					String body = new String(in.readAllBytes(), "UTF-8");
					in.close();
					JSONObject o = new JSONObject(body);
					// Only a non-zero Code counts as an error here. Weibo's own API reports
					// failures as an HTTP error status with error and error_code fields; in this
					// stub an error status makes getInputStream throw, so the listener gets
					// onIOException, and a 200 answer without Code goes to onComplete.
					if (o.optInt("Code") != 0)
						listener.onError(new WeiboException(o.optString("ErrorDesc")));
					else
						listener.onComplete(body);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}
}
