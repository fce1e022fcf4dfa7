// Stand-in for Sina Weibo SDK's CommentsAPI (answers as WeiboAPI.request does).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class CommentsAPI extends WeiboAPI {
	public CommentsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(String comment, long id, boolean comment_ori, RequestListener listener) {
		request(API_SERVER + "/comments/create.json", listener);
	}

	public void show(long id, long since_id, long max_id, int count, int page, AUTHOR_FILTER filter_by_author,
			RequestListener listener) {
		request(API_SERVER + "/comments/show.json", listener);
	}
}
