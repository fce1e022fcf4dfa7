/*
 * Requests a receipt string for a PID from the user API. Call setParams first: it clears mParam
 * and refills it with the session ID and PID. request then encodes those params as the ReqMsg
 * query value, builds the URL, and runs it with the base class's default callback. parse keeps the
 * response's Recepit field for getRecepit.
 */
package waco.citylife.android.alixpay;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class AliSignRecepitFetch extends BaseUserFetch {
	String mString = "";
	public AliSignRecepitFetch() {
	}
	public void setParams(String PID) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("PID", PID);
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		mString = object.optString("Recepit");
	}
	
	public String getRecepit() {
		return mString;
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("https://api.citylife.example/API/");
		parse.appendRegion("User").appendRegion("AliSignRecepit");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
}
