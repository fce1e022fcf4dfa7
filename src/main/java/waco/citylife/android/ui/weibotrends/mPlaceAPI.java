/*
 * Weibo place API client that builds poi_timeline request URLs under the SDK's API_SERVER and
 * passes them, with the caller's listener, to the WeiboAPI base class.
 */
package waco.citylife.android.ui.weibotrends;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 新浪微博位置服务接口
 */
public class mPlaceAPI extends WeiboAPI {
	/**
	 * Every endpoint path in this class is appended to this prefix.
	 */
	private static final String SERVER_URL_PRIX = API_SERVER + "/place";

	public mPlaceAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * 获取某个位置地点(poiid)的动态，结果为{"statuses":[...]}
	 */
	public void poiTimeline(String poiid, long since_id, long max_id, int count, int page, boolean base_app,
			RequestListener listener) {
		// Parameters are joined by plain concatenation. base_app becomes 1 or 0, and since_id,
		// max_id, count and page are sent exactly as given, including zeros.
		String url = SERVER_URL_PRIX + "/poi_timeline.json?poiid=" + poiid + "&since_id=" + since_id + "&max_id="
				+ max_id + "&count=" + count + "&page=" + page + "&base_app=" + (base_app ? 1 : 0);
		// The caller's listener receives the response of this request.
		request(url, listener);
	}
}
