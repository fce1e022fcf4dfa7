/*
 * Sends a friend check decision for one user to User/CheckFriend and reports only the result code.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class CheckFrindFetch extends BaseUserFetch {

	/**
	 * Empty because the reply carries nothing beyond Code and ErrorDesc, which the base callback
	 * already stores.
	 */
	@Override
	protected void parse(JSONObject object) throws Exception {
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("CheckFriend");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}
	
	/**
	 * Call before request: it clears earlier fields and puts UID, the current SessionID and
	 * IsCheckOK.
	 */
	public void addParams(int uid,int checkOk){
		mParam.clear();
		mParam.put("UID", String.valueOf(uid));
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("IsCheckOK", String.valueOf(checkOk));
	}

}
