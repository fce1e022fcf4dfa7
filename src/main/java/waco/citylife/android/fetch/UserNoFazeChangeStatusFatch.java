/*
 * Sends a status change with a start and an end time for the session's user to the
 * UserNoFazeChangeStatus endpoint through NewNetFetcher, and registers itself as the listener.
 * Both listener methods are empty, so the outcome is ignored.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;

public class UserNoFazeChangeStatusFatch implements NewNetFetcher.INetFetcher {

    /**
     * Builds a new fetcher and parameter set on each call. StartTimeI and EndTimeI are put as
     * ints, SessionID and Status as strings, and the whole set is passed to request as its
     * toString form.
     */
    public void requestSync(int start, int end, String status) {
        NewNetFetcher transfer = new NewNetFetcher();
        UrlParse parse = new UrlParse("http://api.example/API/").appendRegion("User").appendRegion("UserNoFazeChangeStatus");
        FetcherParams fetchers = new FetcherParams(parse);
        fetchers.put("SessionID", UserSessionManager.getSessionID());
        fetchers.put("StartTimeI", start);
        fetchers.put("EndTimeI", end);
        fetchers.put("Status", status);
        transfer.request(fetchers.toString(), this);
    }

    @Override
    public void sendSuccessMessage(String s) {

    }

    @Override
    public void sendErrorMessage(Throwable throwable) {
    }
}
