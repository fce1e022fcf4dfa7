/*
 * Loads the Weibo accounts linked to the session user from User/GetWeiboAccount into SinaWeiboBean
 * objects. request sets its own SessionID parameter, and getBeanList exposes the list that parse
 * fills.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 获取用户的微博帐号信息列表
 *
 */
public class GetWeiboAccountFetch extends BaseFetch {

	@Override
	protected void parse(JSONObject object) throws Exception {
		// mList is not cleared here, so parsing a second response on the same instance appends to
		// the first one's accounts.
		JSONArray array = object.getJSONArray("WeiboAccount");
		int count = array.length();
		for(int i = 0; i < count; i++){
			JSONObject temp = array.getJSONObject(i);
			SinaWeiboBean b = new SinaWeiboBean();
			b.weiboUID = temp.getString("WeiboUID");
			b.AccessToken = temp.getString("AccessToken");
			// ExpiresIn must be an integer in the JSON and is stored as its decimal text, e.g.
			// 86400 becomes "86400".
			b.ExpiresIn = String.valueOf(temp.getInt("ExpiresIn"));
			b.CreateDate = temp.getLong("CreateDate");
			b.AccountType = temp.getInt("AccountType");
			// For AccountType 1 the UID is read again with getLong and re-rendered as decimal
			// text. If that UID is not numeric, getLong throws and the parse fails.
			if(b.AccountType == 1) {
				long mLongUid = temp.getLong("WeiboUID");
				b.weiboUID = String.valueOf(mLongUid);
			}
			LogUtil.v("GetWeiboAccountFetch","bean.WeiboUID: " + b.weiboUID);
			mList.add(b);
		}
	}

	List<SinaWeiboBean> mList = new ArrayList<SinaWeiboBean>();
	@Override
	public void request(Handler handle) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetWeiboAccount");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}
	
	public List<SinaWeiboBean> getBeanList(){
		return mList;
	}
}
