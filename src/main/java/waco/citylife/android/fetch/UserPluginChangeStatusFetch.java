/*
 * Sends a plugin status change for the session's user to the UserPluginChangeStatus endpoint
 * through NewNetFetcher, and acts as its own listener. The success and error handlers are both
 * empty, so the caller gets no result back.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

public class UserPluginChangeStatusFetch implements NewNetFetcher.INetFetcher {

    /**
     * Builds a fresh fetcher on each call. String.valueOf turns pluginId into text, and turns a
     * null status into the text "null" rather than leaving it null.
     */
    public void requestSync(int pluginId, String status) {
        NewNetFetcher transfer = new NewNetFetcher();
        UrlParse parse = new UrlParse("http://api.example/API/").appendRegion("User").appendRegion("UserPluginChangeStatus");
        FetcherParams fetchers = new FetcherParams(parse);
        fetchers.put("SessionID", UserSessionManager.getSessionID());
        fetchers.put("PluginId", String.valueOf(pluginId));
        fetchers.put("Status", String.valueOf(status));
        transfer.request(fetchers.toString(), this);
    }

    @Override
    public void sendErrorMessage(Throwable throwable) {
    }

    @Override
    public void sendSuccessMessage(String s) {
    }

}
