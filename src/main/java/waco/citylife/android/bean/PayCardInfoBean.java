/*
 * Card denomination built from JSON; absent numbers read as 0 and an absent Cardcode as "".
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 充值卡面额
 * */
public class PayCardInfoBean {
	public int Amount;// 面额(元)
	public int WealthNum;
	public int ExtraWealthNum;// 赠送金币
	public String Cardcode;

	public static PayCardInfoBean getData(JSONObject json) {
		PayCardInfoBean bean = new PayCardInfoBean();
		bean.Amount = json.optInt("Amount");
		bean.WealthNum = json.optInt("WealthNum");
		bean.ExtraWealthNum = json.optInt("ExtraWealthNum");
		bean.Cardcode = json.optString("Cardcode");
		return bean;
	}
}
