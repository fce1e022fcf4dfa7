/*
 * Builds check-in activity beans for shops, a NearShopBean subtype that adds visitor pictures and
 * a popularity count, from JSON, and can fill in the rest of a bean's shop details from the local
 * SQLite table by ShopID.
 */
package waco.citylife.android.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.table.TableSQL;

/*
 * 功能描述：     商户签到动态
*/
public class ShopDynamicBean extends NearShopBean{
	public ArrayList<PicBean> PicList = new ArrayList<PicBean>(4);
	public int PopularityNum=0;// - *      人气指数
	public String UserListToStr = "";
	//解析商户信息
	public static NearShopBean parseBean(JSONObject json)throws JSONException{
		return parseBean_2(json);
	}
	/**
	 * ShopID, Distance, HotNum, PopularityNum and UserList are all required, so a missing one
	 * throws JSONException to the caller.
	 */
	public static ShopDynamicBean parseBean_2(JSONObject json)throws JSONException{
		ShopDynamicBean data = new ShopDynamicBean();
		data.ShopID = json.getInt("ShopID");
		data.Distance = json.getInt("Distance");
		data.HotNum = json.getInt("HotNum");
		data.PopularityNum = json.getInt("PopularityNum");
		JSONArray PicArray = json.getJSONArray("UserList");
		data.UserListToStr = PicArray.toString();
		data.PicList.addAll(PraseUserPicList(PicArray));
		return data;
	}
	/**
	 * Only PopularityNum and UserList are required; other keys fall back to opt defaults, with 0
	 * for ints, "" for strings and NaN for Lat and Lng. Coordinates come from capitalized "Lat"
	 * and "Lng".
	 */
	public static ShopDynamicBean parseAllDataBean(JSONObject json)throws JSONException{
		ShopDynamicBean data = new ShopDynamicBean();
		data.ShopID = json.optInt("ShopID");
		data.Distance = json.optInt("Distance");
		data.HotNum = json.optInt("HotNum");
		data.PopularityNum = json.getInt("PopularityNum");
		JSONArray PicArray = json.getJSONArray("UserList");
		
		//商户信息
		data.ShopName = json.optString("ShopName");               // -*			商户昵称
		data.ShopType = json.optInt("ShopType");                 // -			商户类型
		data.RecommendedLevel = json.optInt("RecommendedLevel");                 // -			商户推荐级别
		data.Address =json.optString("Address");                // -			商户地址
		data.Lat = json.optDouble("Lat");                    // -			纬度
		data.Lng = json.optDouble("Lng");                    // -			经度
		
		
		data.UserListToStr = PicArray.toString();
		data.PicList.addAll(PraseUserPicList(PicArray));
		return data;
	}
	/**
	 * Maps each entry's "UID" into PicID along with its two URLs; SmallPicID and BigPicID stay 0.
	 * A missing key in any entry throws, dropping the whole list.
	 */
	public static List<PicBean> PraseUserPicList(JSONArray array) throws JSONException{
		List<PicBean> PicList = new ArrayList<PicBean>();
		JSONObject stemp;
		PicBean sbean;
		for(int j=0,mArraylength = array.length();j<mArraylength;j++){
			stemp = (JSONObject)(array.getJSONObject(j));
			sbean = new PicBean();
			sbean.PicID =stemp.getInt("UID");
			sbean.SmallPicUrl = stemp.getString("SmallPicUrl");
			sbean.BigPicUrl = stemp.getString("BigPicUrl");
			PicList.add(sbean);
		}
		return PicList;
	}
	
	
	/**
	 * Fills the given bean in place from the first row matching its ShopID and returns that same
	 * instance, unchanged if no row matches. An exception is printed and leaves the fields set
	 * before it; the cursor is closed in finally either way.
	 */
	public static ShopDynamicBean searchBeanFromLocal(SQLiteDatabase db, ShopDynamicBean bean) {
		Cursor c = null;
		try{
			c = db.rawQuery(TableSQL.SEARCHE_SHOP_BY_ID,
					new String[]{String.valueOf(bean.ShopID)});
			if(c.moveToFirst()){	
				bean.SmallPicUrl = c.getString(c.getColumnIndex("SmallPicUrl"));
				bean.Keyword = c.getString(c.getColumnIndex("Keyword"));
				bean.ShopName = c.getString(c.getColumnIndex("ShopName"));
				bean.Address = c.getString(c.getColumnIndex("Address"));
				bean.AvgPrice = c.getInt(c.getColumnIndex("AvgPrice"));
				bean.ShopType = c.getInt(c.getColumnIndex("ShopType"));
				bean.StarNum = c.getInt(c.getColumnIndex("StarNum"));
				bean.RecommendedLevel = c.getInt(c.getColumnIndex("RecommendedLevel"));
				bean.EnvironmentNum = c.getInt(c.getColumnIndex("EnvironmentNum"));
				bean.ServiceNum = c.getInt(c.getColumnIndex("ServiceNum"));
				bean.MoodNum = c.getInt(c.getColumnIndex("MoodNum"));
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)
				c.close();
		}
		return bean;
	}
	
	
}
