/*
 * Asks the server for the current user's like status on one or more objects of a given LikeType.
 * The caller first sets parameters with a setParams overload, then calls request with a Handler.
 * The parse override fills mList with one LikeStatus per ObjectList entry, in reply order, and
 * getList reads it.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetLikeListFetch extends BaseUserFetch {

	public void setParams(int LikeType, String ID) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("LikeType", String.valueOf(LikeType));
		mParam.put("ObjectID", ID);
	}

	public void setParams(int LikeType, List<String> IDlist) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("LikeType", String.valueOf(LikeType));
		for (int i = 0; i < IDlist.size(); i++) {
			// Joins the IDs with commas. For example, ["7","9","12"] gives "7", then "7,9", then
			// "7,9,12". An empty list leaves ObjectID unset.
			mParam.put("ObjectID", (i == 0 ? "" : mParam.get("ObjectID") + ",") + IDlist.get(i));
		}

	}

	List<Integer> mList = new ArrayList<Integer>();

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Clearing first keeps a repeated parse from appending to the previous results.
		mList.clear();
		JSONArray likelist = object.getJSONArray("ObjectList");
		int len = likelist.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsob = likelist.getJSONObject(i);
			int status = jsob.getInt("LikeStatus");
			mList.add(status);
		}
	}

	public List<Integer> getList() {
		return mList;
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion(
				"GetPopularityLikeStatus");
		// All parameters are serialized into a single ReqMsg query value.
		parse.putValue("ReqMsg", getParams(mParam) + "");
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
}
