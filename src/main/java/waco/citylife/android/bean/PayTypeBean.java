/*
 * Payment method name and type code read from JSON, with "" for absent keys.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 支付方式
 * */
public class PayTypeBean {
	public String Name;
	public String Type;// "000001"为免费获取金币

	public static PayTypeBean getData(JSONObject json) {
		PayTypeBean bean = new PayTypeBean();
		bean.Name = json.optString("Name");
		bean.Type = json.optString("Type");
		return bean;
	}
}
