/*
 * Searches for users by nickname, UID and coordinates and collects the matches as FriendBean
 * objects. setParams rebuilds the inherited mParam map, request turns that map into a ReqMsg query
 * value through getParams and sends it with NetFetcherImp and the inherited default callback, and
 * parse fills mList from the reply's UserList array. setParams must run before request so that the
 * map holds the current session and search fields.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class SearchUserFetch extends BaseUserFetch {

	/**
	 * Refilled by every parse call; getList hands out this same instance, so a list a caller holds
	 * changes when a later reply arrives.
	 */
	List<FriendBean> mList = new ArrayList<FriendBean>();
	public void setParams(String nickName,int uid, int lat,int lng, int num) {
		// Clearing first drops keys left over from an earlier search on the same instance.
		mParam.clear();
		mParam.put("SessionID",UserSessionManager.getSessionID());
		mParam.put("Nickname", nickName);
		mParam.put("UID", String.valueOf(uid));
		mParam.put("Lat", String.valueOf(lat));
		mParam.put("Lng", String.valueOf(lng));
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://apiand.service.example/API/");
		parse.appendRegion("User").appendRegion("SearchUserList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
		// getJSONArray throws if UserList is absent, which happens before the clear, so the
		// previous results stay in mList.
		JSONArray list = obj.getJSONArray("UserList");
		mList.clear();
		int count = list.length();
		for ( int i = 0; i < count; i++){
			JSONObject temp = list.getJSONObject(i);
			FriendBean bean = new FriendBean();
			bean.UID = temp.getInt("UID");
			bean.Nickname = temp.getString("Nickname");
			bean.IconPicUrl = temp.getString("IconPicUrl");
			bean.Age  = temp.getInt("Age");
			bean.Signature = temp.getString("Signature");
			bean.Sex = temp.getInt("Sex");
			bean.Mood = temp.getInt("Mood");
			mList.add(bean);
		}
	}

	public List<FriendBean> getList() {
		return mList; 
	}

	
}
