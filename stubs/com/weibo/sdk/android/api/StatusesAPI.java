// Stand-in for Sina Weibo SDK's StatusesAPI (answers as WeiboAPI.request does).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		request(API_SERVER + "/statuses/update.json", listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		request(API_SERVER + "/statuses/upload.json", listener);
	}

	public void userTimeline(long uid, long since_id, long max_id, int count, int page, boolean base_app,
			FEATURE feature, boolean trim_user, RequestListener listener) {
		request(API_SERVER + "/statuses/user_timeline.json", listener);
	}
}
