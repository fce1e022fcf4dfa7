// Stand-in for Sina Weibo SDK's CommentsAPI (sends as WeiboAPI.request does).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class CommentsAPI extends WeiboAPI {
	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("comment", comment);
		p.add("id", String.valueOf(id));
		request(API_SERVER + "/comments/create.json", p, "POST", listener);
	}

	/**
	 * since_id, max_id and filter_by_author are not sent here, unlike the SDK.
	 */
	public void show(long id, long since_id, long max_id, int count, int page, AUTHOR_FILTER filter_by_author,
			RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("id", String.valueOf(id));
		p.add("count", String.valueOf(count));
		p.add("page", String.valueOf(page));
		request(API_SERVER + "/comments/show.json", p, "GET", listener);
	}
}
