/*
 * Serializable gift summary grouped by gift type, built from JSON.
 */
package waco.citylife.android.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 按类别统计的收到的礼物
 * */
public class GiftBeanByclass implements Serializable {
	private static final long serialVersionUID = 1L;

	public int GiftsID;
	public String Gname;
	public String GiftsUrl;
	public int GiftsCount;// 收到的件数
	public int WealthNum;
	public int PopularityNum;
	public int PointsNum;

	public static GiftBeanByclass get(JSONObject json) {
		GiftBeanByclass bean = new GiftBeanByclass();
		// Each opt call supplies 0 or "" for an absent key, so a partial object still produces a
		// full bean.
		bean.GiftsID = json.optInt("GiftsID");
		bean.Gname = json.optString("Gname");
		bean.GiftsUrl = json.optString("GiftsUrl");
		bean.GiftsCount = json.optInt("GiftsCount");
		bean.WealthNum = json.optInt("WealthNum");
		bean.PopularityNum = json.optInt("PopularityNum");
		bean.PointsNum = json.optInt("PointsNum");
		return bean;
	}
}
