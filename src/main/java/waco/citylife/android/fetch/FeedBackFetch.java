/*
 * Sends a text feedback about one shop to User/Feedback through the inherited BaseFetch helpers;
 * the reply is not parsed.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class FeedBackFetch extends BaseFetch {

	@Override
	protected void parse(JSONObject object) throws Exception {

	}
	
	/**
	 * Call before request; it clears earlier fields and stores the session, the shop ID as a
	 * string and the feedback text unchanged.
	 */
	public void setParams(int shopid, String content){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("ShopID", String.valueOf(shopid));
		mParam.put("Feedback",content);
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("Feedback");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}

}
