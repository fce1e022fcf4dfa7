/*
 * Holds a picture's id and its small and big URLs, built from a JSON object by get.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PicBean {
	public int PicID;              // - *      头像ID
	public String SmallPicUrl;     // - *      头像URL
	public String BigPicUrl;   	   // - *      大头像URL
	public int SmallPicID;
	public int BigPicID;
	
	/**
	 * Reads all five keys as required values; if any is absent or of the wrong type, the
	 * JSONException is printed and null is returned instead of a partly filled bean.
	 */
	public static PicBean get(JSONObject json){
		PicBean bean = null;
		try {
			bean = new PicBean();
			bean.PicID = json.getInt("PicID");
			bean.SmallPicUrl = json.getString("SmallPicUrl");
			bean.BigPicUrl = json.getString("BigPicUrl");
			bean.SmallPicID = json.getInt("SmallPicID");
			bean.BigPicID = json.getInt("BigPicID");
			
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	
}
