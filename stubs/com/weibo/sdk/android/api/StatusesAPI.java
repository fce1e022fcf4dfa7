// Stand-in for Sina Weibo SDK's StatusesAPI (sends as WeiboAPI.request does; upload sends the picture file as base64).
package com.weibo.sdk.android.api;

import android.util.Base64;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("status", content);
		p.add("lat", lat);
		p.add("long", lon);
		request(API_SERVER + "/statuses/update.json", p, "POST", listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("status", content);
		p.add("lat", lat);
		p.add("long", lon);
		try {
			p.add("pic", Base64.encodeToString(Files.readAllBytes(new File(file).toPath()), Base64.NO_WRAP));
		} catch (IOException e) {
			listener.onIOException(e);
			return;
		}
		request(API_SERVER + "/statuses/upload.json", p, "POST", listener);
	}

	/**
	 * since_id, max_id, base_app, feature and trim_user are not sent here, while the SDK adds them
	 * to the request.
	 */
	public void userTimeline(long uid, long since_id, long max_id, int count, int page, boolean base_app,
			FEATURE feature, boolean trim_user, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("uid", String.valueOf(uid));
		p.add("count", String.valueOf(count));
		p.add("page", String.valueOf(page));
		request(API_SERVER + "/statuses/user_timeline.json", p, "GET", listener);
	}
}
