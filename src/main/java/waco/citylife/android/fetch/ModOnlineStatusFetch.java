/*
 * Builds a User/ModOnlineStatus request carrying the current session ID and the isHide value, then
 * sends it with NewNetFetcher.requestSync, passing itself as the callback, whose success and error
 * handlers do nothing.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

/**
 * 
 * 同步修改在线状态
 */
public class ModOnlineStatusFetch implements NewNetFetcher.INetFetcher{
	
	@Override
	public void sendSuccessMessage(String response) {
		
	}
	@Override
	public void sendErrorMessage(Throwable error) {
		
	}
	
	public void requestSync(int isHide){
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://citylife.example/API/").appendRegion("User").appendRegion("ModOnlineStatus"));
		params.put("SessionID", UserSessionManager.getSessionID());
		// isHide is sent unchanged as the Action value, with no range check here.
		params.put("Action", isHide);
		fetcher.requestSync(params.toString(), this);
	}
}
