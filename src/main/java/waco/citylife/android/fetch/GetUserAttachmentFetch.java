/*
 * Sends the session ID to the User/GetUserPlugin service with itself as the callback. Both
 * callbacks are empty, so the response and any error are discarded.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

public class GetUserAttachmentFetch implements NewNetFetcher.INetFetcher{

	@Override
	public void sendSuccessMessage(String data) {

	}

	@Override
	public void sendErrorMessage(Throwable able) {

	}
	
	public void requestSync(){
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://service.example/API/").appendRegion("User").appendRegion("GetUserPlugin"));
		params.put("SessionID", UserSessionManager.getSessionID());
		// Uses request rather than requestSync, passing the full URL text built by FetcherParams.
		fetcher.request(params.toString(), this);
	}

}
