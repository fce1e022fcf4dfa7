/*
 * Fetches a user's detail overview from the User/GetUserDetailOverview service. setParams names
 * the user and session, request sends them, and parse builds a UserDetailBean from the UserInfo
 * object and hobby array and fills a map of privacy entries. Results are read through the getters
 * after the default callback reports success.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserDetailInfo extends BaseFetch {

	UserDetailBean mDetailBean;
	List<PicBean> mPicList;
	PrivacyBean mPrivacyBean;
	int mPicCount;

	/**
	 * Maps each privacy entry's Id to its Status; it is never cleared, so entries from an earlier
	 * parse persist unless a later one overwrites the same Id.
	 */
	HashMap<Integer, String> privacyMap = new HashMap<Integer, String>();

	public void setParams(int uid) {
		mParam.clear();
		mParam.put("UID", String.valueOf(uid));
		// String.valueOf turns a null session ID into the text "null".
		mParam.put("SessionID",
				String.valueOf(UserSessionManager.getSessionID()));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONObject userInfoObject = object.getJSONObject("UserInfo");
		JSONArray userhobbyobject = object.getJSONArray("UserHobbies");
		// An empty hobby array is passed as an empty string rather than as "[]".
		if (userhobbyobject.length() > 0) {
			mDetailBean = UserDetailBean.get(userInfoObject.toString(),
					userhobbyobject.toString());
		} else {
			mDetailBean = UserDetailBean.get(userInfoObject.toString(), "");
		}

		// UserInfo and UserHobbies are read first, so a response missing UserPrivacy throws after
		// mDetailBean is already set.
		JSONArray privacyArray = object.getJSONArray("UserPrivacy");
		int count = privacyArray.length();
		for (int i = 0; i < count; i++) {
			JSONObject temp = privacyArray.getJSONObject(i);
			PrivacyBean tempPrivacyBean = PrivacyBean.get(temp);
			// A duplicate Id keeps the Status of the last entry in the array.
			privacyMap.put(tempPrivacyBean.Id, tempPrivacyBean.Status);
		}
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetUserDetailOverview");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public UserDetailBean getUserDetailInfo() {
		return mDetailBean;
	}

	public PrivacyBean getPrivacyInfo() {
		return mPrivacyBean;
	}

	public HashMap<Integer, String> getPrivacyMap() {
		return privacyMap;
	}

	public int getPicCount() {
		return mPicCount;
	}

}
