/*
 * QR-code gift details, read either from a JSON string or from a parsed object.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户二维码礼物
 * */
public class ShopQRCodeGiftsBean {
	public int ID;
	public String GiftName;
	public String GiftUrl;
	public int PopularityNum;
	public String IfYouCanGet;// "Y"可以领取

	/**
	 * 不是JSON时返回null
	 */
	public static ShopQRCodeGiftsBean getBean(String info) {
		try {
			// Only the string's parse can fail here; the object overload below never throws, so
			// every JSON object gives a bean.
			return getBean(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Missing keys become 0 or "".
	 */
	public static ShopQRCodeGiftsBean getBean(JSONObject json) {
		ShopQRCodeGiftsBean bean = new ShopQRCodeGiftsBean();
		bean.ID = json.optInt("ID");
		bean.GiftName = json.optString("GiftName");
		bean.GiftUrl = json.optString("GiftUrl");
		bean.PopularityNum = json.optInt("PopularityNum");
		bean.IfYouCanGet = json.optString("IfYouCanGet");
		return bean;
	}
}
