/*
 * Requests the current user's blacklist from User/GetMyBlackList, passing the session ID, and acts
 * as its own callback. The success and error callbacks here do nothing, so callers subclass the
 * class and override them.
 */
package waco.citylife.android.ui.activity.friend;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

/**
 * 获取黑名单
 */
public class BlackFriendListFetch implements NewNetFetcher.INetFetcher {

	public void sendSuccessMessage(String data) {

	}

	public void sendErrorMessage(Throwable able) {
	}

	public void requestSync() {
		NewNetFetcher fetcher = new NewNetFetcher();

		UrlParse url = new UrlParse("http://api.example/API/").appendRegion("User")
				.appendRegion("GetMyBlackList");
		FetcherParams params = new FetcherParams(url);
		params.put("SessionID", UserSessionManager.getSessionID());

		// this is handed to the fetcher, so a subclass's overridden callbacks receive the reply.
		fetcher.request(params.toString(), this);
	}

}
