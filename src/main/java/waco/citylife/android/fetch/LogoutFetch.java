/*
 * Ends the current session on the server by posting the stored session ID to the User/Logout
 * endpoint. setParams() must run before request(), because request() serializes whatever mParam
 * holds. The response body is not parsed.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 
 * 登出请求类
 */
public class LogoutFetch extends BaseFetch {

	/**
	 * 设置参数
	 */
	public void setParams() {
		mParam.clear();
		// The session ID is read when setParams runs, so it must be called after login and before
		// request.
		mParam.put("SessionID", UserSessionManager.getSessionID());
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://citylife.example/API/");
		parse.appendRegion("User").appendRegion("Logout");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
}
