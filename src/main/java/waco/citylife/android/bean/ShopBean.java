/*
 * Models a shop as public fields and moves it between JSON and the object in three ways.
 * initDataFromJSONArray reads a list in which each element wraps the shop in a "ShopInfo" object
 * and demands nearly every key, throwing on the first missing one. get reads a bare shop object
 * tolerantly, substituting defaults, and toString writes the keys get reads, so toString output
 * passed to get(String) rebuilds those fields.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBean {
	/**
	 * Default ShopID, marking a bean whose id has not been set.
	 */
	public static int INVAID = -1;
	public int ShopID = INVAID;                  // -*			ShopID
	public String Address;              // -*			商户地址
	public String SmallPicUrl = "";          // -*		小头像URL
	public String BigPicUrl  = "";        	 // -*			大头像URL
	public String Telephone = "";
	public String ManagerTel = "";
	public String ShopDesc = "";
	public String ZoneId = "";
	public String ShopTypeIDList = "";
	public String ShopTagIDList = "";
	public String GroupIDList = "";
	public boolean IsRecommended = false;
	public double Lat = 0;
	public double Lng = 0;
	public String ShopHours = "";
	public String Keyword = "";
	public int RecommendedLevel = 0;
	
	public int EnvironmentNum = 0;
	public int ServiceNum = 0;
	public int MoodNum = 0;
	public int HasGift=0;
	public int ShopType;
	public int HotNum;
	public String ShopName;               // -*			商户昵称
	public int StarNum;                    // -*     收藏数
	public int AvgPrice;   		         // -*	 平均消费
	
	
	/**
	 * Builds the list in array order; a missing "ShopInfo" or a missing required key in any
	 * element throws JSONException, and no partial list is returned. An empty array gives an empty
	 * list.
	 */
	public static List<ShopBean> initDataFromJSONArray(JSONArray array) throws JSONException{
		List<ShopBean> mList = new ArrayList<ShopBean>();
		int count = array.length();
		for(int i=0;i<count;i++){
			ShopBean bean = ShopBean.initDataFromJSONObject(array.getJSONObject(i).getJSONObject("ShopInfo"));
			mList.add(bean);
		}
		return mList;
	}
	/**
	 * Each shop is built as a NearShopBean, which the return type shows to be a ShopBean subtype,
	 * so callers of initDataFromJSONArray get that runtime type. Every key except ShopTagIDList is
	 * read with a get call and is required; some JSON keys differ from the field names, e.g. "Tel"
	 * fills Telephone and "ZoneID" fills ZoneId.
	 */
	private static ShopBean initDataFromJSONObject(JSONObject json) throws JSONException{
		NearShopBean bean = new NearShopBean();
		bean.ShopID = json.getInt("ShopID");
		bean.ShopType = json.getInt("ShopType");
		bean.SmallPicUrl = json.getString("SmallPicUrl");
		bean.HotNum  = json.getInt("HotNum");
		bean.ShopName = json.getString("ShopName");
		bean.Address = json.getString("Address");
		bean.StarNum = json.getInt("StarNum");
		bean.AvgPrice = json.getInt("AvgPrice");
		bean.IsRecommended = json.getBoolean("IsRecommended");
		bean.Telephone = json.getString("Tel");
		bean.ManagerTel = json.getString("ManagerTel");
		bean.ZoneId = json.getString("ZoneID");
		bean.ShopTypeIDList = json.getString("ShopTypeIDList");
		// ShopTagIDList alone is optional here and becomes "" when absent.
		bean.ShopTagIDList = json.optString("ShopTagIDList");
		bean.GroupIDList = json.getString("GroupIDList");
		bean.ShopHours = json.getString("ShopHours");
		bean.Keyword = json.getString("Keyword");
		bean.ShopDesc = json.getString("ShopDesc");
		// Coordinates are read from lowercase "lat" and "lng".
		bean.Lat = json.getDouble("lat");
		bean.Lng = json.getDouble("lng");
		bean.RecommendedLevel = json.getInt("RecommendedLevel");
		bean.EnvironmentNum = json.getInt("EnvironmentNum");
		bean.ServiceNum = json.getInt("ServiceNum");
		bean.MoodNum = json.getInt("MoodNum");
		return bean;
	}
	
	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			// BigPicUrl and HasGift are not written.
			json.put("ShopID", this.ShopID);
			json.put("ShopType", this.ShopType);
			json.put("SmallPicUrl", this.SmallPicUrl);
			json.put("HotNum", this.HotNum);
			json.put("ShopName", this.ShopName);
			json.put("Address", this.Address);
			json.put("StarNum", this.StarNum);
			json.put("AvgPrice", this.AvgPrice);
			json.put("IsRecommended", this.IsRecommended);
			json.put("Tel", this.Telephone);
			json.put("ManagerTel", this.ManagerTel);
			json.put("ZoneID", this.ZoneId);
			json.put("ShopTypeIDList", this.ShopTypeIDList);
			json.put("ShopTagIDList", this.ShopTagIDList);
			json.put("GroupIDList", this.GroupIDList);
			json.put("ShopHours", this.ShopHours);
			json.put("Keyword", this.Keyword);
			json.put("ShopDesc", this.ShopDesc);
			// put rejects NaN, which get stores when "lat" or "lng" is absent; the exception is
			// then caught below and the result holds only the keys up to ShopDesc.
			json.put("lat", this.Lat);
			json.put("lng", this.Lng);
			json.put("RecommendedLevel", this.RecommendedLevel);
			json.put("EnvironmentNum", this.EnvironmentNum);
			json.put("ServiceNum", this.ServiceNum);
			json.put("MoodNum", this.MoodNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Returns null when the text is not a JSON object; otherwise the result of get(JSONObject).
	 */
	public static ShopBean get(String str ){
		ShopBean bean  = null;
		try {
			JSONObject json = new JSONObject(str);
			bean = get(json);
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	/**
	 * Absent keys take the org.json opt defaults instead of failing: 0 for ints, so a missing
	 * ShopID gives 0 rather than INVAID, "" for strings, false for IsRecommended and NaN for Lat
	 * and Lng. The catch handles other exceptions, such as a null json causing a
	 * NullPointerException, which yields null.
	 */
	public static ShopBean get(JSONObject json){
		ShopBean bean = null;
		try {
			bean = new ShopBean();
			bean.ShopID = json.optInt("ShopID");
			bean.ShopType = json.optInt("ShopType");
			bean.SmallPicUrl = json.optString("SmallPicUrl");
			bean.HotNum  = json.optInt("HotNum");
			bean.ShopName = json.optString("ShopName");
			bean.Address = json.optString("Address");
			bean.StarNum = json.optInt("StarNum");
			bean.AvgPrice = json.optInt("AvgPrice");
			bean.IsRecommended = json.optBoolean("IsRecommended");
			bean.Telephone = json.optString("Tel");
			bean.ManagerTel = json.optString("ManagerTel");
			bean.ZoneId = json.optString("ZoneID");
			bean.ShopTypeIDList = json.optString("ShopTypeIDList");
			bean.ShopTagIDList = json.optString("ShopTagIDList");
			bean.GroupIDList = json.optString("GroupIDList");
			bean.ShopHours = json.optString("ShopHours");
			bean.Keyword = json.optString("Keyword");
			bean.ShopDesc = json.optString("ShopDesc");
			bean.Lat = json.optDouble("lat");
			bean.Lng = json.optDouble("lng");
			bean.RecommendedLevel = json.optInt("RecommendedLevel");
			bean.EnvironmentNum = json.optInt("EnvironmentNum");
			bean.ServiceNum = json.optInt("ServiceNum");
			bean.MoodNum = json.optInt("MoodNum");
			
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
}
