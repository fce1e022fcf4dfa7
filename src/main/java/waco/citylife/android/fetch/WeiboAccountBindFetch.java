/*
 * Binds a Weibo account to the current session by sending the Weibo UID, access token, expiry,
 * account type and action to the WeiboAccountBind endpoint. setParams fills mParam, and request
 * encodes it into ReqMsg and sends it through NetFetcherImp using the inherited default callback.
 * parse is empty, so the reply changes no state here.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class WeiboAccountBindFetch extends BaseFetch {

    /**
     * Clears old values, then stores each argument as text through String.valueOf, so a null
     * weiboUID, accessToken or expiresIn is sent as "null". SessionID comes from
     * UserSessionManager at call time, so a session should exist before this is called.
     */
    public void setParams(String weiboUID, String accessToken, String expiresIn, int accuntType, int acction) {
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.getSessionID());
        mParam.put("WeiboUID", String.valueOf(weiboUID));
        mParam.put("AccessToken", String.valueOf(accessToken));
        mParam.put("ExpiresIn", String.valueOf(expiresIn));
        mParam.put("AccountType", String.valueOf(accuntType));
        mParam.put("Action", String.valueOf(acction));
    }

    @Override
    protected void parse(JSONObject info) throws Exception {
    }

    @Override
    public void request(Handler h) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("WeiboAccountBind");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(h));
        transfer.request();
    }

}
