/*
 * Models a friend profile that Java serialization can store and that converts to and from JSON.
 * The two parsers differ in strictness: get(String) rejects the whole record when any required key
 * is missing, while get(JSONObject) fills missing keys with 0 or "" and never rejects. toString
 * writes every key the strict parser reads, plus LikeStatus. ZoneID, Popular, Distance, Charm and
 * AddDateDesc are never written or read by either parser.
 */
package waco.citylife.android.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友实体
 * */
public class FriendBean implements Serializable
{
	/**
	 * Fixed serialization version; changing it makes previously serialized FriendBean streams fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 5L;
	
	public static final String Tag = RegBean.class.getName();
	
	public String Nickname;
	public int UID;
	public String IconPicUrl;
	public int IsOnline;
	public int RecommendedLevel;
	public String Signature="";
	public int Constellation;
	public int Integral;
	public int Age;
	public int Mood;
	public int Sex;
	public int PopularityNum = 0;
	public int PointsNum = 0;
	public int WealthNum = 0;
	public int LikeStatus;
	public int ZoneID;
	public String Flags;
	public String Popular;
	public int Distance;
	public int Charm;
	public String AddDateDesc = "";

	
	
	public FriendBean()
	{
	
	}
	
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UID", UID);
			jsonObject.put("Nickname", Nickname);
			jsonObject.put("IconPicUrl", IconPicUrl);
			jsonObject.put("IsOnline", IsOnline);
			jsonObject.put("RecommendedLevel", RecommendedLevel);
			jsonObject.put("Signature", Signature);
			jsonObject.put("Constellation", Constellation);
			jsonObject.put("Age", Age);
			jsonObject.put("Mood", Mood);
			jsonObject.put("Sex", Sex);
			jsonObject.put("Integral", Integral);
			jsonObject.put("PopularityNum", PopularityNum);
			jsonObject.put("PointsNum", PointsNum);
			jsonObject.put("WealthNum", WealthNum);
			// The field is named Flags but is stored under the key "Flag", which is the key the
			// strict get reads.
			jsonObject.put("Flag", Flags);
			jsonObject.put("LikeStatus", LikeStatus);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	
	/**
	 * This is the strict parse: one missing or mistyped key makes the whole result null,
	 * except Flag, which is left null when absent or null.
	 */
	public static FriendBean get(String info){
		FriendBean bean=null;
		try{
			// Invalid JSON text also ends up in the catch below, so it yields null.
			JSONObject jsonobj=new JSONObject(info);
			bean=new FriendBean();
			bean.UID=jsonobj.getInt("UID");
			bean.Nickname=jsonobj.getString("Nickname");
			bean.IconPicUrl=jsonobj.getString("IconPicUrl");
			bean.IsOnline=jsonobj.getInt("IsOnline");
			bean.RecommendedLevel=jsonobj.getInt("RecommendedLevel");
			bean.Signature=jsonobj.getString("Signature");
			bean.Constellation=jsonobj.getInt("Constellation");
			bean.Integral=jsonobj.getInt("Integral");
			bean.Age=jsonobj.getInt("Age");
			bean.Mood=jsonobj.getInt("Mood");
			bean.Sex=jsonobj.getInt("Sex");
			bean.PopularityNum = jsonobj.getInt("PopularityNum");
			bean.PointsNum = jsonobj.getInt("PointsNum");
			bean.WealthNum = jsonobj.getInt("WealthNum");
			bean.Flags = jsonobj.isNull("Flag") ? null : jsonobj.getString("Flag");
		}catch(JSONException e)
		{
			e.printStackTrace();
			bean=null;
		}
		return bean;
	}
	
	/**
	 * Lenient parse of an already parsed object: optInt gives 0 and optString gives "" for a
	 * missing key, so the result is never null; Flag and LikeStatus are not read and stay null and
	 * 0.
	 */
	public static FriendBean get(JSONObject obj) throws JSONException{
		FriendBean bean=new FriendBean();
		
		bean.UID=obj.optInt("UID");
		bean.Nickname=obj.optString("Nickname");
		bean.IconPicUrl=obj.optString("IconPicUrl");
		bean.IsOnline=obj.optInt("IsOnline");
		bean.RecommendedLevel=obj.optInt("RecommendedLevel");
		bean.Signature=obj.optString("Signature");
		bean.Constellation=obj.optInt("Constellation");
		bean.Integral=obj.optInt("Integral");
		bean.Age=obj.optInt("Age");
		bean.Mood=obj.optInt("Mood");
		bean.Sex=obj.optInt("Sex");
		bean.PopularityNum = obj.optInt("PopularityNum");
		bean.PointsNum = obj.optInt("PointsNum");
		bean.WealthNum = obj.optInt("WealthNum");
		return bean;
	}
	
}
