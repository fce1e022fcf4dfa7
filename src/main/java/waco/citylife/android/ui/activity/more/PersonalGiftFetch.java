/*
 * Fetches one page of the signed-in user's backpack gifts. Callers run setParams, then request
 * with a Handler; request builds the GetUserBackpack URL and passes the handler to the inherited
 * default callback. parse turns the response's GiftsList array into beans held in mFetchList,
 * which getList returns.
 */
package waco.citylife.android.ui.activity.more;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class PersonalGiftFetch extends BaseUserFetch {

	List <GiftBean> mFetchList = new ArrayList<GiftBean>();


	public void setParams(int PageIndex, int PageSize) {
		// Cleared first, so a reused fetcher sends only the latest page's values.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.sessionID);
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		// Cleared so each parse holds only the latest page.
		mFetchList.clear();
			
		// Throws if GiftsList is missing, and parse passes that exception on to its caller.
		JSONArray pics = json.getJSONArray("GiftsList");
		int l = pics.length();

		for (int i = 0; i < l; i++) {
			JSONObject obj = pics.getJSONObject(i);
			GiftBean pic = GiftBean.get(obj);
			mFetchList.add(pic);
		}		

	}


	public List<GiftBean> getList() {
		return mFetchList;
	}

	@Override
	public void request(Handler paramHandler) {
		NetFetcherImp f = new NetFetcherImp();
		UrlParse up = new UrlParse("http://api.example/API/");
		up.appendRegion("User").appendRegion("GetUserBackpack");
		// All parameters travel as one serialized ReqMsg query value.
		up.putValue("ReqMsg", String.valueOf(getParams(mParam)));

		f.setUrl(up.toString());
		f.setCallBack(getDefaultCallback(paramHandler));
		f.request();
	}
}
