/*
 * Shop activity title and URL read from JSON, with "" for absent keys.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 商户活动
 * */
public class ShopIndentBean {
	public String Title;
	public String Url;

	public static ShopIndentBean getBean(JSONObject json) {
		ShopIndentBean bean = new ShopIndentBean();
		bean.Title = json.optString("Title");
		bean.Url = json.optString("Url");
		return bean;
	}
}
