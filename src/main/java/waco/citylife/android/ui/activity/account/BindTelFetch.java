/*
 * Sends the bind or unbind request for the current session's phone number. setParams must run
 * first to fill the inherited parameter map, then request packs that map into one ReqMsg query
 * value on the User/BindTel path. The default callback reports the outcome to the caller's
 * Handler, and parse reads nothing from the response.
 */
package waco.citylife.android.ui.activity.account;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class BindTelFetch extends BaseUserFetch
{
	@Override
	protected void parse(JSONObject response) throws Exception
	{

	}
	
	public void setParams(String Tel, String ValidCode, int ActionType)
	{
		// The map is cleared first so values from an earlier setParams call on the same instance
		// are never sent again.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("Tel", Tel);
		mParam.put("ValiCode", ValidCode);
		mParam.put("ActionType", String.valueOf(ActionType));
	}

	@Override
	public void request(Handler handle)
	{
		NetFetcherImp mHttp3 = new NetFetcherImp();
		UrlParse mUrl = new UrlParse("http://api.service.example/API/");
		mUrl.appendRegion("User").appendRegion("BindTel");
		mUrl.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		mHttp3.setUrl(mUrl.toString());
		mHttp3.setCallBack(getDefaultCallback(handle));
		mHttp3.request();
	}
}
