/*
 * Holds one child shop type and writes it as a JSON object with CodeID and CodeName; getBean reads
 * those same keys back, and ShopTypeBean uses both for its ChildList entries.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopTypeChildBean {

	public int CodeID;
	public String CodeName;
	
	public String toString()
	{
		JSONObject obj = toJSON();
		return obj.toString();
	}
	
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("CodeID", CodeID);
			obj.put("CodeName", CodeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The opt getters do not throw, so a missing key gives 0 or "" instead of failing the parent's
	 * parse.
	 */
	public static ShopTypeChildBean getBean(JSONObject obj)
	{
		ShopTypeChildBean bean = new ShopTypeChildBean();
		bean.CodeID = obj.optInt("CodeID");
		bean.CodeName = obj.optString("CodeName");
		
		return bean;
	}
	
}
