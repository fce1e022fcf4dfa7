/*
 * One user hobby; toString writes its ID and name as a small JSON object.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的一项兴趣
 */
public class UserDetailHobbyBean {
	public int UserInfoHobbyId;
	public String HobbyName;

	/**
	 * 转成Json字符串：DetailInfoActivity 把兴趣列表的 toString() 交给编辑页，编辑页按 Json 数组读取
	 */
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("UserInfoHobbyId", UserInfoHobbyId);
			// A null HobbyName is left out of the object, since put with null removes the key.
			object.put("HobbyName", HobbyName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
