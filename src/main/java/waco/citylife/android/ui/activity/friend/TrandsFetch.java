/*
 * Requests one page of user activity from User/GetUserDynamic and turns the reply into
 * UserTrendsBean objects, each with its pictures. setParams fills mParam, request serialises it
 * into the ReqMsg value of the URL and hands the caller's Handler to the base class's default
 * callback, and parse reads the reply's UserList into mList. getList returns that list directly.
 */
package waco.citylife.android.ui.activity.friend;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserTrendsBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;

/**
 * <p>
 * Description: 个人动态请求
 * </p>
 * 
 */
public class TrandsFetch extends BaseFetch {

	/**
	 * Never cleared here, so every parse on the same instance appends to it.
	 */
	List<UserTrendsBean> mList = new ArrayList<UserTrendsBean>();

	public void setParams(int flag, int PageIndex, int PageSize) {
		// Clears the previous call's parameters so that a call with another flag leaves no stale
		// ZoneID behind.
		mParam.clear();
		if (flag == 1) {
			String mCity = String.valueOf(SystemConst.CURRENT_ZONE_ID);
			// Only flag 1 sends a zone. Four specific IDs are rewritten before sending, e.g.
			// 110100 becomes 110000; any other ID is sent unchanged.
			if (mCity.equals("110100")) {
				mCity = "110000";
			} else if (mCity.equals("310100")) {
				mCity = "310000";
			} else if (mCity.equals("500100")) {
				mCity = "500000";
			} else if (mCity.equals("120100")) {
				mCity = "120000";
			}
			mParam.put("ZoneID", String.valueOf(mCity));
		}
		// Session and paging are sent on every call, whatever the flag.
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));

	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("https://api.service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserDynamic");
		// All parameters travel as one serialised value under ReqMsg, not as separate query
		// fields.
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("UserList");
		int count = array.length();
		for (int i = 0; i < count; i++) {
			JSONObject temp = array.getJSONObject(i);

			UserTrendsBean bean = new UserTrendsBean();
			// JSONObject's get methods throw when a key is missing or has the wrong type, so one
			// malformed user ends parsing with an exception, and users already added stay in
			// mList.
			bean.UID = temp.getInt("UID");
			bean.Nickname = temp.getString("Nickname");
			bean.Sex = temp.getInt("Sex");
			bean.IconPicUrl = temp.getString("IconPicUrl");
			bean.BigPicUrl = temp.getString("BigPicUrl");
			bean.ModDate = temp.getLong("ModDate");
			bean.LikeNum = temp.getInt("LikeNum");

			JSONArray picArray = temp.getJSONArray("PicList");
			if (picArray != null) {
				int piccount = picArray.length();
				for (int j = 0; j < piccount; j++) {
					JSONObject stemp = picArray.getJSONObject(j);

					PicBean sbean = new PicBean();
					sbean.PicID = stemp.getInt("ID");
					sbean.SmallPicUrl = stemp.getString("SmallPicUrl");
					sbean.BigPicUrl = stemp.getString("BigPicUrl");

					// Pictures are appended to the bean's own PicList in the order the server
					// lists them.
					bean.PicList.add(sbean);
				}
			}

			mList.add(bean);
		}
	}

	public List<UserTrendsBean> getList() {
		return mList;
	}

}
