/*
 * Fetches the signed-in user's friend list and tells the app when the fetch ends. getFriendList
 * raises the "key_is_get_friend_list" preference flag, builds the User/GetMyFriendList URL with
 * the session ID, and passes a FriListFetch callback to NewNetFetcher.requestSync. The callback
 * lowers the flag and broadcasts the NEWLIST action on success, on a non-zero Code and on a JSON
 * parse failure alike, so listeners can reload either way.
 */
package waco.citylife.android.fetch;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.UrlParse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.util.SharePrefs;

public class GetFriListAsyncFetch {

	public void getFriendList() {
		// The flag is raised before the request so it reads true while the fetch is in progress.
		SharePrefs.set(SystemConst.appContext,
				"key_is_get_friend_list", true);
		NewNetFetcher fetcher = new NewNetFetcher();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion(
				"GetMyFriendList");
		FetcherParams params = new FetcherParams(parse);
		params.put("SessionID",
				UserSessionManager.getSessionID());
		FriListFetch handle = new FriListFetch();
		fetcher.requestSync(params.toString(), handle);
	}

	private class FriListFetch implements NewNetFetcher.INetFetcher {
		/**
		 * Holds the parsed friends after a successful reply and stays null otherwise.
		 */
		List<FriendChatBean> list;

		@Override 
		public void sendSuccessMessage(String result) {
			try {
				JSONObject resObj = new JSONObject(result);
				int errCode = resObj.getInt("Code");
				// Code 0 means success. Any other value is routed through sendErrorMessage(null),
				// so the flag reset and the broadcast live in one place.
				if (0 == errCode) {
					JSONArray array = resObj.getJSONArray("UserList");
					list = FriendChatBean.getDataFromJArrayInsertToDB(array);
					SharePrefs.set(SystemConst.appContext,
							"key_is_get_friend_list", false);
					Intent intent = new Intent();
					intent.setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST");
					SystemConst.appContext.sendBroadcast(intent);
				} else {
					sendErrorMessage(null);
				}

			} catch (JSONException e) {
				// A malformed reply gets the same reset and broadcast, so receivers are not left
				// waiting on a fetch that has failed.
				SharePrefs.set(SystemConst.appContext,
						"key_is_get_friend_list", false);
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST");
				SystemConst.appContext.sendBroadcast(intent);
				e.printStackTrace();
			}
		}

		@Override
		public void sendErrorMessage(Throwable error) {
			SharePrefs.set(SystemConst.appContext,
					"key_is_get_friend_list", false);
			Intent intent = new Intent();
			intent.setAction("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST");
			SystemConst.appContext.sendBroadcast(intent);
		}

		public List<FriendChatBean> getData() {
			return list;
		}

		/**
		 * Opens a writable database and inserts or updates each bean under the user id stored in
		 * preferences, which defaults to 0. Errors are printed, not rethrown. The finally block
		 * closes the database even if an insert throws.
		 */
		private void insertDataToDB(List<FriendChatBean> mList) {
			SQLiteDatabase db = null;
			try {
				SQLiteHelper helper = new SQLiteHelper(SystemConst.appContext);
				db = helper.getWritableDatabase();
				int userid = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
				for (FriendChatBean bean : mList) {
					UserTable.InsertOrUpdate(db, bean, userid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

	}

}
