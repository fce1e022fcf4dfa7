/*
 * Holds one advertisement entry and converts it to and from JSON text, with toString and
 * coverfromString using the same five keys.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopADListBean{
	public int Icon;						       // -*			图标
	public String IconUrl;				           // -*		    图标位置
	public String ADUrl;				   	       // -*		    广告链接
	public int sortid;								   // - *        排序
	public String title;					   	   // -*			标题
	
	
	@Override
	public String toString(){
		JSONObject obj = new JSONObject();
		try {
			obj.put ("Icon",Icon);
			obj.put ("IconUrl",IconUrl);
			obj.put ("ADUrl",ADUrl);
			obj.put ("sortid",sortid);
			obj.put ("title",title);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	/**
	 * Never returns null: null input gives a bean with default fields, and a JSONException keeps
	 * whatever was read before it, e.g. a missing "sortid" leaves Icon, IconUrl and ADUrl set but
	 * sortid 0 and title null.
	 */
	public static ShopADListBean coverfromString (String data){
		ShopADListBean adbean = new ShopADListBean();
		try {
		if(data != null){
		JSONObject obj = new JSONObject(data);
		adbean.Icon = obj.getInt("Icon");
		adbean.IconUrl = obj.getString("IconUrl");
		adbean.ADUrl = obj.getString("ADUrl");
		adbean.sortid = obj.getInt("sortid");
		adbean.title = obj.getString("title");
		}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adbean;
		
	}
	
}
