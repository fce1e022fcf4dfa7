/*
 * Start-image settings, saved as a JSON string by toString and read back by getfromSting.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动图片
 * */
public class ShopStartPicBean {
	public String imgurl;
	public long sDate;// 开始时间
	public long eDate;// 结束时间
	public int ZoneID;
	public int PicWidth;
	public int PicHeight;

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("imgurl", imgurl);
			// sDate and eDate are stored as longs, and getfromSting reads them back with optLong.
			obj.put("sDate", sDate);
			obj.put("eDate", eDate);
			obj.put("ZoneID", ZoneID);
			obj.put("PicWidth", PicWidth);
			obj.put("PicHeight", PicHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 把toString保存的字符串转化成实体，不会返回null
	 */
	public static ShopStartPicBean getfromSting(String info) {
		// Created before parsing, so text that is not valid JSON still yields a bean with default
		// fields: null imgurl and zero numbers.
		ShopStartPicBean bean = new ShopStartPicBean();
		try {
			JSONObject obj = new JSONObject(info);
			bean.imgurl = obj.optString("imgurl");
			bean.sDate = obj.optLong("sDate");
			bean.eDate = obj.optLong("eDate");
			bean.ZoneID = obj.optInt("ZoneID");
			bean.PicWidth = obj.optInt("PicWidth");
			bean.PicHeight = obj.optInt("PicHeight");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
