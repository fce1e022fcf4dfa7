/*
 * Asks User/GetWeiboIDTrunUID for the app user IDs tied to a Weibo UID and collects those integer
 * UIDs. setParams must be called before request, and getBeanList returns the IDs gathered by
 * parse.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.Md5;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetWeiboIDTrunUIDFetch extends BaseFetch {

	public void setParams(String weiboUID,int IDType){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("WeiboUID", weiboUID);
		mParam.put("AccountType", String.valueOf(IDType));
		// Authenticator is Md5.encode of a fixed string followed by the session ID. It therefore
		// has to be rebuilt, by calling setParams again, whenever the session changes.
		mParam.put("Authenticator", Md5.encode("YOUR_AUTH_KEY" + UserSessionManager.getSessionID()));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Results accumulate because mList is never cleared, so a reused instance returns UIDs
		// from every response it has parsed.
		JSONArray array = object.getJSONArray("WeiboAccount");
		int count = array.length();
		for(int i = 0; i < count; i++){
			JSONObject temp = array.getJSONObject(i);
			int mUID =temp.getInt("UID");
			mList.add(mUID);
		}
	}

	List<Integer> mList = new ArrayList<Integer>();
	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetWeiboIDTrunUID");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}
	
	public List<Integer> getBeanList(){
		return mList;
	}
}
