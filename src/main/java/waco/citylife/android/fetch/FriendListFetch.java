/*
 * Fetches the user's friend list from User/GetMyFriendList. Each friend is enriched with local
 * chat data from MsgTable: the conversation count and the latest message time between the
 * logged-in user and that friend. The list is rebuilt on each successful parse and read through
 * getList.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.table.MsgTable;

public class FriendListFetch extends BaseFetch {

	List<FriendChatBean> mList = new ArrayList<FriendChatBean>();

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Cleared first so a repeated request replaces the list rather than appending to it.
		mList.clear();
		JSONArray array = object.getJSONArray("UserList");
		JSONArray friArray = new JSONArray();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			JSONObject friObject = new JSONObject();
			JSONObject temp = array.getJSONObject(i);
			FriendChatBean bean = FriendChatBean.get_2(temp);
			// Both lookups are keyed by the logged-in UID and the friend's UID as strings, so
			// UserSessionManager.getUserInfo() must be non-null while parsing; otherwise the
			// callback reports -98.
			bean.ChatCount = MsgTable.getConversationCount(SystemConst.appContext, String.valueOf(UserSessionManager.getUserInfo().UID), String.valueOf(bean.UID));
			bean.LastestTime = MsgTable.getLastTime(SystemConst.appContext, String.valueOf(UserSessionManager.getUserInfo().UID), String.valueOf(bean.UID));
			friObject.put("UID", bean.UID);
			friArray.put(friObject);
			mList.add(bean);
		}
	}

	@Override
	public void request(Handler handle) {
		mParam.clear();
		String sid = UserSessionManager.getSessionID();
		// When there is no session, SessionID is left out rather than sent as null.
		if (sid != null) {
			mParam.put("SessionID", sid);
		}

		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetMyFriendList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}

	public List<FriendChatBean> getList() {
		return mList;
	}

	public class MyComparator implements Comparator<FriendChatBean> {
		@Override
		public int compare(FriendChatBean o1, FriendChatBean o2) {
			// Orders by LastestTime, newest first: with o1 at 500 and o2 at 200, the result is
			// 200-500 = -300, so 500 sorts ahead.
			return (int) (o2.LastestTime - o1.LastestTime);
		}
	}
}
