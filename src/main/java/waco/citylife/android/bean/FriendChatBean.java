/*
 * Extends the friend profile with chat data. get_2 parses the profile fields, and
 * initDataFromJSONObject then looks up in MsgTable how many messages the logged-in user exchanged
 * with that friend and when the last one was sent. initDataFromJSONArray turns a whole array into
 * such beans. getDataFromJArrayInsertToDB does the same and also writes each bean into UserTable
 * under the UID stored in preferences.
 */
package waco.citylife.android.bean;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.util.SharePrefs;

public class FriendChatBean extends FriendBean{
	
	public int ChatCount = 0;//聊天记录
	public long LastestTime = 0;//最新聊天时间
	
	public String sortKey="";
	
	/**
	 * Hides FriendBean.get(JSONObject) behind the stricter get_2 parser, so missing keys throw
	 * instead of falling back to defaults.
	 */
	public static FriendBean get(JSONObject obj) throws JSONException{
		return get_2(obj);
	}
	
	public static List<FriendChatBean> initDataFromJSONArray(JSONArray jArray) throws JSONException	{
		List<FriendChatBean> mList = new ArrayList<FriendChatBean>();
		FriendChatBean temp = null;
		for (int i = 0, count = jArray.length(); i < count; i++) {
			temp = initDataFromJSONObject(jArray.getJSONObject(i));
			mList.add(temp);
		}
		return mList;
	}
	
	public static List<FriendChatBean> getDataFromJArrayInsertToDB(JSONArray jArray) throws JSONException{
		List<FriendChatBean> mList = new ArrayList<FriendChatBean>();
		FriendChatBean temp = null;
		// Uses 0 when no UID has been stored under "key_user_uid".
		int userid = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		SQLiteDatabase db = null;
		try {
			SQLiteHelper helper = new SQLiteHelper(SystemConst.appContext);
			db = helper.getWritableDatabase();
			for (int i = 0, count = jArray.length(); i < count; i++) {
				temp = initDataFromJSONObject(jArray.getJSONObject(i));
				UserTable.InsertOrUpdate(db, temp, userid);
				mList.add(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// db is null only if opening it failed; otherwise it is closed on every path.
			if (db != null) {
				db.close();
			}
		}
		return mList;
	}
	
	/**
	 * json转实体
	 */
	private static FriendChatBean initDataFromJSONObject(JSONObject temp) throws JSONException {
		FriendChatBean friendChatBean = get_2(temp);
		 friendChatBean.ChatCount = MsgTable.getConversationCount(SystemConst.appContext, String.valueOf(UserSessionManager
					.getUserInfo().UID), String.valueOf(friendChatBean.UID));
			friendChatBean.LastestTime = MsgTable.getLastTime(SystemConst.appContext, String
					.valueOf(UserSessionManager.getUserInfo().UID), String.valueOf(friendChatBean.UID));
		return friendChatBean;
	}
	
	/**
	 * json转实体
	 */
	public static FriendChatBean get_2(JSONObject temp) throws JSONException{
		FriendChatBean friendChatBean = new FriendChatBean();
		friendChatBean.UID = temp.getInt("UID");
		friendChatBean.Nickname = temp.getString("Nickname");
		friendChatBean.IconPicUrl = temp.getString("IconPicUrl");
		friendChatBean.Signature = temp.getString("Signature");
		friendChatBean.Sex = temp.getInt("Sex");
		// Only Age is optional here and becomes 0 when missing; every other key is required and
		// throws JSONException.
		friendChatBean.Age = temp.optInt("Age");
		friendChatBean.PointsNum = temp.getInt("PointsNum");
		friendChatBean.PopularityNum = temp.getInt("PopularityNum");
		friendChatBean.WealthNum= temp.getInt("WealthNum");
		return friendChatBean;
	}
}
