/*
 * Reads a JSON array of objects into a list, one bean per element, keeping only the HobbyName of
 * each.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 默认兴趣
 * */
public class UserDefalutHobbyBean {
	public String HobbyName;

	public static List<UserDefalutHobbyBean> get(String info) {
		List<UserDefalutHobbyBean> list = new ArrayList<UserDefalutHobbyBean>();
		try {
			JSONArray array = new JSONArray(info);
			for (int i = 0; i < array.length(); i++) {
				UserDefalutHobbyBean bean = new UserDefalutHobbyBean();
				// Missing names become ""; an element that is not an object throws, which ends the
				// loop with the items read so far.
				bean.HobbyName = array.getJSONObject(i).optString("HobbyName");
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
