/*
 * Holds one gift entry, with its IDs, picture, name and wealth, popularity and points values,
 * built from JSON by get.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBean {

	/**
	 * ID：礼品ID ;PicUrl:图片Url；WealthNum:财富值；GiftsName:礼品名称；PopularityNum:可增加的魅力值；PointsNum:积分值
	 * 
	 * */
	public int ID;
	public int WealthNum;
	public int PopularityNum;
	public int PointsNum;
	public int GiftsID;

	
	public String PicUrl;
	public String GiftsName;
	
	
	
	
	
	public GiftBean(){
		
	}
	
	
	/**
	 * 格式化数据
	 * */
	public static GiftBean get(JSONObject mJsonObject){
		// Always returns a bean: if a key is missing, the fields read before it keep their values
		// and the rest stay at 0 or null.
		GiftBean mGiftBean=new GiftBean();
		try {
			mGiftBean.GiftsID=mJsonObject.getInt("GiftsID");
			  mGiftBean.PicUrl=mJsonObject.getString("PicUrl");
			  mGiftBean.WealthNum=mJsonObject.getInt("WealthNum");
			  mGiftBean.GiftsName=mJsonObject.getString("GiftsName");
			  mGiftBean.PopularityNum=mJsonObject.getInt("PopularityNum");
			  mGiftBean.PointsNum=mJsonObject.getInt("PointsNum");
			  mGiftBean.ID=mJsonObject.getInt("ID");			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return mGiftBean;
	}
	
}
