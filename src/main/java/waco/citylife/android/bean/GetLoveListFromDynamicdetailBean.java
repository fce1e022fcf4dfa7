/*
 * Fills the fields inherited from FriendBean from one JSON object of a list of users.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 喜欢动态的用户
 * */
public class GetLoveListFromDynamicdetailBean extends FriendBean {

	public static GetLoveListFromDynamicdetailBean get(JSONObject json) {
		GetLoveListFromDynamicdetailBean bean = new GetLoveListFromDynamicdetailBean();
		// Missing keys become 0 or "", so the result is never null.
		bean.UID = json.optInt("UID");
		bean.Nickname = json.optString("Nickname");
		bean.IconPicUrl = json.optString("IconPicUrl");
		bean.Sex = json.optInt("Sex");
		bean.Age = json.optInt("Age");
		bean.Signature = json.optString("Signature");
		return bean;
	}
}
