/*
 * Sends a like for a picture. setParamters stores the current session ID and PicID, and request
 * posts them as ReqMsg to User/PopularityLikeYouPic. parse reads nothing, so the handler learns
 * the outcome only from the reply code.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 人气 喜欢你(图片)
 *
 */

public class PopularityLikeYouPicFetch extends BaseUserFetch {

	@Override
	protected void parse(JSONObject json) throws Exception {
		
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").
				appendRegion("PopularityLikeYouPic");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public void setParamters(int PicID){
		mParam.clear();
		// The session ID is captured when setParamters runs, not when request runs. mParam is
		// cleared first so that only these two keys are sent.
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("PicID", String.valueOf(PicID));
	}

}
