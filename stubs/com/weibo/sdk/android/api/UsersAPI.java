// Stand-in for Sina Weibo SDK's UsersAPI (sends as WeiboAPI.request does).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("uid", String.valueOf(uid));
		request(API_SERVER + "/users/show.json", p, "GET", listener);
	}
}
