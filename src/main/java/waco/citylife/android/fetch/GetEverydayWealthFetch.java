/*
 * Sends the daily wealth action: `setParams` stores the session id and `Action`. `request` puts
 * the encoded parameters in `ReqMsg`, targets `User/GetEverydayWealth` and hands off to
 * `NetFetcherImp` with the default callback. `parse` is empty, so the handler gets only what that
 * callback sends.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetEverydayWealthFetch extends BaseUserFetch {
    public void setParams(int Action) {
        // Clearing means exactly two keys are sent; `Action` goes out as a decimal string.
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.getSessionID());
        mParam.put("Action", String.valueOf(Action));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
    }

    @Override
    public void request(Handler handle) {

        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.service.example/API/");
        parse.appendRegion("User").appendRegion(
                "GetEverydayWealth");
        parse.putValue("ReqMsg", getParams(mParam) + "");
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }


}
