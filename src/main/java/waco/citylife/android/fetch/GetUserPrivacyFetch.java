/*
 * Fetches the session user's privacy list from User/GetUserPrivacy and keeps it as PrivacyBean
 * objects. request builds its own parameters from the current session ID, so no setup call is
 * needed before it. getList returns the list that parse filled.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 用户屏蔽列表
 *
 */
public class GetUserPrivacyFetch extends BaseUserFetch{

	@Override
	protected void parse(JSONObject object) throws Exception {
		list.clear();
		JSONArray array=object.getJSONArray("UserPrivacyList");
		int length=array.length();
		for(int i=0;i<length;i++){
			JSONObject o=array.getJSONObject(i);
			// Entries for which PrivacyBean.get returns null are dropped, so the list can be
			// shorter than the UserPrivacyList array.
			PrivacyBean bean=PrivacyBean.get(o);
			if(bean!=null){
				list.add(bean);
			}
		}
	}
	
	List<PrivacyBean> list=new ArrayList<PrivacyBean>();
	
	public List<PrivacyBean> getList(){
		return list;
	}

	@Override
	public void request(Handler handle) {
		// Clearing and refilling here means each request carries the session ID current at call
		// time.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetUserPrivacy");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}

}
