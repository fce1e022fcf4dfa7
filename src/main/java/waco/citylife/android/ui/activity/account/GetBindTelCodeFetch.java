/*
 * Asks the server to send a verification code for binding a phone number. Call setParams before
 * request. It clears the parameter map and fills in the session ID, the number and the action
 * type. request puts those parameters into one ReqMsg value on the User/BindTelSendCodeID endpoint
 * and sends it with NetFetcherImp. The base class's default callback reports the result to the
 * handler. parse is empty, so nothing from the response is kept.
 */
package waco.citylife.android.ui.activity.account;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class GetBindTelCodeFetch extends BaseUserFetch
{

	public void setParams(String Tel, int ActionType) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("Tel", Tel);
		mParam.put("ActionType", String.valueOf(ActionType));

	}

	@Override
	protected void parse(JSONObject object) throws Exception {
	}
	
	/**
	 * 发送请求
	 */
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.example/API/");
		parse.appendRegion("User")
			 .appendRegion("BindTelSendCodeID");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));

		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
		
	}
	
}
