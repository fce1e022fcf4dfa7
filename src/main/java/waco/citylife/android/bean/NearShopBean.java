/*
 * Builds nearby-shop beans from a JSON array in which each element wraps its shop fields, Distance
 * included, in a nested "ShopInfo" object.
 */
package waco.citylife.android.bean;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearShopBean extends ShopBean {

	public int Distance = 0;

	/**
	 * Never returns null: unparseable text gives an empty list, and an element without "ShopInfo"
	 * ends the loop while keeping the shops parsed before it.
	 */
	public static List<NearShopBean> getListFromJSONArray(String jArrayStr) {
		List<NearShopBean> mList = new LinkedList<NearShopBean>();
		try {
			JSONArray jArray = new JSONArray(jArrayStr);
			for (int i = 0, count = jArray.length(); i < count; i++) {
				NearShopBean mShopBean = NearShopBean.parseBean(jArray
						.getJSONObject(i));
				mList.add(mShopBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Only "ShopInfo" is required; each field missing inside it becomes 0 or "" through the opt
	 * getters.
	 */
	public static NearShopBean parseBean(JSONObject obj) throws JSONException {
		JSONObject ShopInfoObj = obj.getJSONObject("ShopInfo");
		NearShopBean mShopBean = new NearShopBean();
		mShopBean.ShopID = ShopInfoObj.optInt("ShopID");
		mShopBean.Distance = ShopInfoObj.optInt("Distance");
		mShopBean.SmallPicUrl = ShopInfoObj.optString("SmallPicUrl");
		mShopBean.Keyword = ShopInfoObj.optString("Keyword");
		mShopBean.ShopName = ShopInfoObj.optString("ShopName");
		mShopBean.Address = ShopInfoObj.optString("Address");
		mShopBean.AvgPrice = ShopInfoObj.optInt("AvgPrice");
		mShopBean.StarNum = ShopInfoObj.optInt("StarNum");
		mShopBean.RecommendedLevel = ShopInfoObj.optInt("RecommendedLevel");
		mShopBean.ShopType = ShopInfoObj.optInt("ShopType");
		return mShopBean;
	}

}
