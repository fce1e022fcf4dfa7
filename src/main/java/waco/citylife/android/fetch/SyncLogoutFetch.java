/*
 * Sends a blocking logout request for the current session and clears local user data once the
 * request finishes, whether it succeeded or failed, since both callbacks call
 * LogoutUtil.CleanData.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.LogoutUtil;

public class SyncLogoutFetch implements NewNetFetcher.INetFetcher {
	public static final int ACITON_HIDE_LOGIN = 1;
	public static final int ACITON_LOGIN = 2;

	@Override
	public void sendSuccessMessage(String data) {
		LogoutUtil.CleanData();
	}


	@Override
	public void sendErrorMessage(Throwable able) {
		LogoutUtil.CleanData();
	}


	public void requestSync() {
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://api.shops.example/API/").appendRegion("User").appendRegion("Logout"));
		params.put("SessionID", UserSessionManager.getSessionID());
		
		// Passing this object as the callback routes the result to the two handlers above.
		fetcher.requestSync(params.toString(), this);
	}
	
	
}
