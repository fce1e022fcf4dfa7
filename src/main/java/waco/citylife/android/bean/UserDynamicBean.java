/*
 * A user's activity post, which may be a microblog item when Action is 1. toString writes every
 * field, including the picture list, as one JSON object. get_2 reads both server replies and that
 * saved form, so the two must keep the same key names. get_3 and getListFromJSONArray wrap get_2
 * for a single cached string and for cached arrays.
 */
package waco.citylife.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态实体(Action为1时是新浪微博)
 * */
public class UserDynamicBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int ID;// 动态ID
	/**
	 * get_2 fills this from "longID" when present, and otherwise copies ID.
	 */
	public long longID;// 动态ID，微博时为微博用户ID
	public int UID;
	public String Nickname;
	public String IconPicUrl;
	public String BigPicUrl;
	public int Sex;
	public int Age;
	public int Constellation;
	public int Mood;
	public int LikeNum;
	public int LikeStatus;
	public int LoverNum;
	public int ReviewNUm;
	public int RepostNum;
	public int PopularityNum;
	public int WealthNum;
	public int PointsNum;
	public String Msg;
	/**
	 * Never null, so toString and callers can loop over it without a check.
	 */
	public ArrayList<PicBean> PicList = new ArrayList<PicBean>();
	public int ShopID;
	public int ShopZoneID;
	public String ShopName;
	public String Address;
	public int ZoneID;
	public String ZoneName;
	/**
	 * A boxed Long, so it can be null; toString then leaves out "CreateDate", which get_2 reads
	 * back as 0.
	 */
	public Long CreateDate;// 发表时间
	public int Action;// 1新浪微博
	public long sinaDynamicID;// 微博ID
	/**
	 * Starts as "" so that toString always writes this key.
	 */
	public String SinaCreateTime = "";// 微博发表时间

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ID", ID);
			obj.put("longID", longID);
			obj.put("UID", UID);
			obj.put("Nickname", Nickname);
			obj.put("IconPicUrl", IconPicUrl);
			obj.put("BigPicUrl", BigPicUrl);
			obj.put("Sex", Sex);
			obj.put("Age", Age);
			obj.put("Constellation", Constellation);
			obj.put("Mood", Mood);
			obj.put("LikeNum", LikeNum);
			obj.put("LikeStatus", LikeStatus);
			obj.put("LoverNum", LoverNum);
			obj.put("ReviewNUm", ReviewNUm);
			obj.put("RepostNum", RepostNum);
			obj.put("PopularityNum", PopularityNum);
			obj.put("WealthNum", WealthNum);
			obj.put("PointsNum", PointsNum);
			// A null Msg, Nickname or any other null string is left out by put, and get_2 reads it
			// back as "".
			obj.put("Msg", Msg);
			JSONArray array = new JSONArray();
			for (PicBean pic : PicList) {
				JSONObject p = new JSONObject();
				// The picture's PicID is saved under "ID", the same key get_2 reads for each
				// picture.
				p.put("ID", pic.PicID);
				p.put("SmallPicUrl", pic.SmallPicUrl);
				p.put("BigPicUrl", pic.BigPicUrl);
				array.put(p);
			}
			obj.put("PicList", array);
			obj.put("ShopID", ShopID);
			obj.put("ShopZoneID", ShopZoneID);
			obj.put("ShopName", ShopName);
			obj.put("Address", Address);
			obj.put("ZoneID", ZoneID);
			obj.put("ZoneName", ZoneName);
			obj.put("CreateDate", CreateDate);
			obj.put("Action", Action);
			obj.put("sinaDynamicID", sinaDynamicID);
			obj.put("SinaCreateTime", SinaCreateTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 解析服务器返回的动态，也解析toString的结果
	 */
	public static UserDynamicBean get_2(JSONObject json) {
		UserDynamicBean bean = new UserDynamicBean();
		bean.ID = json.optInt("ID");
		// The fallback keeps longID equal to ID for replies that send only ID; after a toString
		// round trip both keys are present.
		bean.longID = json.optLong("longID", bean.ID);
		bean.UID = json.optInt("UID");
		bean.Nickname = json.optString("Nickname");
		bean.IconPicUrl = json.optString("IconPicUrl");
		bean.BigPicUrl = json.optString("BigPicUrl");
		bean.Sex = json.optInt("Sex");
		bean.Age = json.optInt("Age");
		bean.Constellation = json.optInt("Constellation");
		bean.Mood = json.optInt("Mood");
		bean.LikeNum = json.optInt("LikeNum");
		bean.LikeStatus = json.optInt("LikeStatus");
		bean.LoverNum = json.optInt("LoverNum");
		bean.ReviewNUm = json.optInt("ReviewNUm");
		bean.RepostNum = json.optInt("RepostNum");
		bean.PopularityNum = json.optInt("PopularityNum");
		bean.WealthNum = json.optInt("WealthNum");
		bean.PointsNum = json.optInt("PointsNum");
		bean.Msg = json.optString("Msg");
		// A reply without "PicList", or with a value that is not an array, gives an empty list.
		JSONArray array = json.optJSONArray("PicList");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject p = array.optJSONObject(i);
			PicBean pic = new PicBean();
			pic.PicID = p.optInt("ID");
			pic.SmallPicUrl = p.optString("SmallPicUrl");
			pic.BigPicUrl = p.optString("BigPicUrl");
			bean.PicList.add(pic);
		}
		bean.ShopID = json.optInt("ShopID");
		bean.ShopZoneID = json.optInt("ShopZoneID");
		bean.ShopName = json.optString("ShopName");
		bean.Address = json.optString("Address");
		bean.ZoneID = json.optInt("ZoneID");
		bean.ZoneName = json.optString("ZoneName");
		// optLong gives 0 when the key is absent, which then boxes into CreateDate.
		bean.CreateDate = json.optLong("CreateDate");
		bean.Action = json.optInt("Action");
		bean.sinaDynamicID = json.optLong("sinaDynamicID");
		bean.SinaCreateTime = json.optString("SinaCreateTime");
		return bean;
	}

	/**
	 * 解析toString保存的字符串，不是JSON时返回null
	 */
	public static UserDynamicBean get_3(String info) {
		try {
			// Returns null only when info is not a JSON object, because get_2 itself never throws
			// a JSONException.
			return get_2(new JSONObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析缓存的MsgList数组
	 */
	public static List<UserDynamicBean> getListFromJSONArray(String info) {
		List<UserDynamicBean> list = new ArrayList<UserDynamicBean>();
		try {
			JSONArray array = new JSONArray(info);
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object ends the loop, and the posts read before it are
				// returned.
				list.add(get_2(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
