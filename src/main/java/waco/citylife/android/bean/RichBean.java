/*
 * Builds users for a wealth ranking from JSON, filling only the inherited fields that this list
 * uses.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财神榜用户
 * */
public class RichBean extends FriendBean {

	public static RichBean get(JSONObject json) {
		RichBean bean = new RichBean();
		bean.UID = json.optInt("UID");
		bean.Nickname = json.optString("Nickname");
		bean.IconPicUrl = json.optString("IconPicUrl");
		bean.Sex = json.optInt("Sex");
		bean.WealthNum = json.optInt("WealthNum");
		return bean;
	}

	/**
	 * 解析缓存的UserList数组
	 */
	public static List<RichBean> getListFormJSONArray(String info) {
		// On a parse error this returns the entries read before the error, or an empty list when
		// info is not an array at all.
		List<RichBean> list = new ArrayList<RichBean>();
		try {
			JSONArray array = new JSONArray(info);
			for (int i = 0; i < array.length(); i++) {
				list.add(get(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
