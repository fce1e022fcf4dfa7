/*
 * Reports a picture or withdraws a report. setParams stores the session ID, PicID and Action, and
 * request sends them as ReqMsg to User/ReportPic. parse is empty, so the handler sees only the
 * reply code.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 举报图片
 * 
 */

public class ReportPicFetch extends BaseFetch {

	/*
	 * picID //图片ID 
	 * action 1:举报，2：取消举报
	 */

	public void setParams(int picID, int action) {
		mParam.clear();
		// The session ID is captured when setParams runs, and mParam is cleared first so that only
		// these three keys are sent.
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("PicID", String.valueOf(picID));
		mParam.put("Action", String.valueOf(action));
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").appendRegion("ReportPic");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
