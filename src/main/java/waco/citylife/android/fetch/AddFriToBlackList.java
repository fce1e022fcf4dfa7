/*
 * Sends a request that sets or clears a block on another user. setParams fills the inherited
 * parameter map. request then encodes the map into the ReqMsg value and routes the reply through
 * the inherited default callback.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class AddFriToBlackList extends BaseUserFetch {
    @Override
    protected void parse(JSONObject object) throws Exception {
        
    }
    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.host.example/API/");
        parse.appendRegion("User").appendRegion("AddBlackFriend");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    public void setParams(int UID, boolean blocked) {
        mParam.clear();
        mParam.put("UID", String.valueOf(UID));
        // The flag is sent as the string "1" when blocked is true and "0" otherwise.
        mParam.put("Action", blocked ? "1" : "0");
        mParam.put("SessionID", UserSessionManager.getSessionID());
    }
}
