/*
 * Holds a shared chat location as latitude, longitude and description, and converts it to and from
 * a JSON text with three keys; the output of toString parses back through get as long as LocDesc
 * is not null.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送，接受消息实体
 * */
public class ChatLocationBean {
	//{"Lat":2.3333333,"Lng":3.444444,"LocDesc":"深圳南山"}
	
	public double Lat = 0;
	public double Lng = 0;
	public String LocDesc = "";
	
	@Override
	public String toString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("Lat", Lat);
			jsonObj.put("Lng", Lng);
			jsonObj.put("LocDesc", LocDesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	
	/**
	 * Returns null when info is not valid JSON or when any of the three keys is missing or has the
	 * wrong type.
	 */
	public static ChatLocationBean get(String info){
		ChatLocationBean bean = null;
		try {
			JSONObject objJSON = new JSONObject(info);
			
			bean = new ChatLocationBean();
			
			bean.Lat = objJSON.getDouble("Lat");
			bean.Lng = objJSON.getDouble("Lng");
			bean.LocDesc = objJSON.getString("LocDesc");
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}

}
