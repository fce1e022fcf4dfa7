/*
 * Sends a privacy setting change for the session's user to the UserPrivacyChangeStatus endpoint.
 * setParams fills mParam, then request packs it through the inherited getParams into the ReqMsg
 * value and hands the URL to NetFetcherImp. parse is empty, so the reply leaves no state on this
 * object.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class UserPrivacyChangeStatusFetch extends BaseUserFetch {

    /**
     * Clears earlier values, so it must be called again before each request. A null status is sent
     * as the text "null" because of String.valueOf.
     */
    public void setParams(int privacyId, String status) {
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.getSessionID());
        mParam.put("PrivacyId", String.valueOf(privacyId));
        mParam.put("Status", String.valueOf(status));
    }

    @Override
    protected void parse(JSONObject info) throws Exception {

    }

    @Override
    public void request(Handler h) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("UserPrivacyChangeStatus");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(h));
        transfer.request();
    }


}
