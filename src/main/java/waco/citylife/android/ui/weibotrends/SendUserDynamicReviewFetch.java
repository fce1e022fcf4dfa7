/*
 * Sends a review of a user dynamic to the User/SendUserDynamicReview API, optionally as a reply to
 * another review. setParams must run before request. request packs mParam through getParams into
 * the ReqMsg URL value and hands it to NetFetcherImp with the default callback; parse reads
 * nothing from the reply.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.StringUtil;

public class SendUserDynamicReviewFetch extends BaseUserFetch {

	public void setParams(String ToReviewID,
				String DynamicID,String Msg){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		// An empty ToReviewID is left out, so the review is not tied to an earlier one.
		if(!StringUtil.isEmpty(ToReviewID))
			mParam.put("ToReviewID", String.valueOf(ToReviewID));
		
		mParam.put("DynamicID", String.valueOf(DynamicID));
		mParam.put("Msg",Msg);
		
	}	
	
	@Override
	protected void parse(JSONObject object) throws Exception {
	}
	
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion("SendUserDynamicReview");
		
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());		
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	

}
