/*
 * Builds a shop contribution ranking entry from JSON, with fields inherited from FriendBean plus
 * its own contributionNum.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 商户贡献榜用户
 * */
public class ShopContributionBean extends FriendBean {
	public int contributionNum;// 贡献热度

	public static ShopContributionBean getData(JSONObject json) {
		ShopContributionBean bean = new ShopContributionBean();
		bean.UID = json.optInt("UID");
		bean.Nickname = json.optString("Nickname");
		bean.IconPicUrl = json.optString("IconPicUrl");
		bean.Sex = json.optInt("Sex");
		bean.Age = json.optInt("Age");
		bean.PopularityNum = json.optInt("PopularityNum");
		// The key is lower-case, unlike the other keys in this method.
		bean.contributionNum = json.optInt("contributionNum");
		return bean;
	}
}
