/*
 * Tells whether a UID is a friend by asking UserTable, and parses a JSON friend array into a map
 * keyed by UID.
 */
package waco.citylife.android.util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.table.UserTable;

public class FriendUtil {
	
	public static boolean isInFriendMap(int UID){
		return UserTable.isFriends(SystemConst.appContext, String.valueOf(UID));
	}
	
	private static HashMap<Integer, Integer> getFriList( String json ){
		HashMap<Integer, Integer> mFriendMapTmp = new HashMap<Integer, Integer>();
		try {
			JSONArray array = new JSONArray(json);
			int count = array.length();
			for (int i = 0; i < count; i++) { 
				// Each element needs an int "UID". A parse error ends the loop, leaving the
				// entries read so far. Every stored value is 1.
				int tUid = array.getJSONObject(i).getInt("UID");
				mFriendMapTmp.put(tUid, 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return mFriendMapTmp;
	}
}
