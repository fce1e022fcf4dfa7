/*
 * Holds the full profile of a user as shown on a detail page, including counters, display names
 * and a hobby list. get builds it from two strings: data1 is the profile object and data2 is the
 * hobby array. toString writes everything into one JSON object, with the hobby list under two
 * keys, so its output is not the input format get expects.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

public class UserDetailBean {
	
	 public final static String Tag = RegBean.class.getName();
	    /**
	     * 用户ID
	     */
	    public int UID; 
	    /**
	     * 昵称
	     */
	    public String Nickname; 
	    /**
	     * 头像小图
	     */
	    public String IconPicUrl; 
	    /**
	     * 头像大图
	     */
	    public String BigPicUrl; 
	    /**
	     * 背景图片
	     */
	    public String BackgroundImageURL; 
	    /**
	     * 是否在线
	     */
	    public int IsOnline; 
	    /**
	     * 好友推荐等级
	     */
	    public int RecommendedLevel; 
	    /**
	     * 个性签名
	     */
	    public String Signature; 
	    /**
	     * 星座
	     */
	    public int Constellation; 
	    /**
	     * 年龄
	     */
	    public int Age; 
	    /**
	     * 归属地
	     */
	    public int ZoneID; 
	    /**
	     * 心情
	     */
	    public int Mood; 
	    /**
	     * 性别
	     */
	    public int Sex; 
	    /**
	     * 人气值
	     */
	    public int PopularityNum; 
	    /**
	     * 积分值
	     */
	    public int PointsNum; 
	    /**
	     * 财富值
	     */
	    public int WealthNum; 
	    /**
	     * 收到礼物总数
	     */
	    public int GiftsNum; 
	    /**
	     * 相册总数
	     */
	    public int PicsNum; 
	    /**
	     * 动态总数
	     */
	    public int DynamicNum; 
	    /**
	     * 喜欢状态
	     */
	    public int LikeStatus; 

	    /*
	     * 
	     * 兴趣分类列表
	     */
	    public List<UserDetailHobbyBean> hobbies = new ArrayList<UserDetailHobbyBean>();
	    public UserDetailHobbyBean hobby;
	    /**
	     * 电话号码
	     */
	    public String Tel;
	    /**
	     * 职业名称
	     */
	    public String ProfessionName;
	    /**
	     * 薪水名称
	     */
	    public String SalaryName;
	    
	    /**
	     * 婚姻状态名称
	     */
	    public String MaritalName;
	    
	    public String toString(){
	    	JSONObject obj = new JSONObject();
	    	try {
				obj.put("UID", UID);
				obj.put("Nickname", Nickname);
				obj.put("IconPicUrl", IconPicUrl);
				obj.put("BigPicUrl", BigPicUrl);
				obj.put("BackgroundImageURL", BackgroundImageURL);
				obj.put("IsOnline", IsOnline);
				obj.put("RecommendedLevel", RecommendedLevel);
				obj.put("Signature", Signature);
				obj.put("Constellation", Constellation);
				obj.put("ZoneID", ZoneID);
				obj.put("Age", Age);
				obj.put("Mood", Mood);
				obj.put("Sex", Sex);
				obj.put("PopularityNum", PopularityNum);
				obj.put("PointsNum", PointsNum);
				obj.put("WealthNum", WealthNum);
				obj.put("GiftsNum", GiftsNum);
				obj.put("PicsNum", PicsNum);
				obj.put("DynamicNum", DynamicNum);
				obj.put("LikeStatus", LikeStatus);
				// The same hobbies list is written again under "UserHobbies" below, so both keys
				// carry it.
				obj.put("UserInfoHobby", hobbies);
				obj.put("ProfessionName", ProfessionName);
				obj.put("SalaryName", SalaryName);
				obj.put("MaritalName", MaritalName);
				obj.put("Tel", Tel);
				obj.put("UserHobbies", hobbies);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	return obj.toString();
	    }
    
	/**
	 * Every profile key read with get must be present in data1, or the whole result is null; only
	 * Tel is optional. For example, data1 without "LikeStatus" returns null even if the hobbies
	 * are valid.
	 */
	public static UserDetailBean get(String data1,String data2){
		UserDetailBean mUserDetailbean = null;
		try
		{	
			JSONObject obj = new JSONObject(data1);
			mUserDetailbean = new UserDetailBean();
			mUserDetailbean.UID = obj.getInt("UID");
			mUserDetailbean.Nickname = obj.getString("Nickname");  
			mUserDetailbean.IconPicUrl = obj.getString("IconPicUrl"); 
			mUserDetailbean.BigPicUrl = obj.getString("BigPicUrl"); 
			mUserDetailbean.BackgroundImageURL = obj.getString("BackgroundImageURL"); 
			mUserDetailbean.IsOnline = obj.getInt("IsOnline");
			mUserDetailbean.RecommendedLevel = obj.getInt("RecommendedLevel");
			mUserDetailbean.Signature = obj.getString("Signature"); 
			mUserDetailbean.Constellation = obj.getInt("Constellation");
			mUserDetailbean.Age = obj.getInt("Age"); 
			mUserDetailbean.ZoneID = obj.getInt("ZoneID");
			mUserDetailbean.Mood = obj.getInt("Mood");
			mUserDetailbean.Sex = obj.getInt("Sex");
			mUserDetailbean.PopularityNum = obj.getInt("PopularityNum");
			mUserDetailbean.PointsNum = obj.getInt("PointsNum");
			mUserDetailbean.WealthNum = obj.getInt("WealthNum");
			mUserDetailbean.GiftsNum = obj.getInt("GiftsNum");
			mUserDetailbean.PicsNum = obj.getInt("PicsNum");
			mUserDetailbean.DynamicNum = obj.getInt("DynamicNum");
			mUserDetailbean.LikeStatus = obj.getInt("LikeStatus");
			mUserDetailbean.ProfessionName = obj.getString("ProfessionName");
			mUserDetailbean.SalaryName = obj.getString("SalaryName");
			mUserDetailbean.MaritalName = obj.getString("MaritalName");
			mUserDetailbean.Tel = obj.optString("Tel");
			
			
			mUserDetailbean.hobbies.clear();
			// A null or empty data2 means a profile with no hobbies; it does not count as an
			// error.
			if(StringUtil.isEmpty(data2)){
				return mUserDetailbean;
			}
			JSONArray array = new JSONArray(data2);
			
			// An empty array ends the same way as a loop with no passes: the bean is returned with
			// an empty hobby list.
			if(array.length()==0){
				return mUserDetailbean;
			}
			// A hobby without UserInfoHobbyId or HobbyName throws. The catch then discards the
			// whole profile, not just that hobby.
			for(int i=0; i<array.length(); i++){
				UserDetailHobbyBean hobbybena = new UserDetailHobbyBean();
				JSONObject obj2 = array.getJSONObject(i);	
				hobbybena.UserInfoHobbyId = obj2.getInt("UserInfoHobbyId");
				hobbybena.HobbyName = obj2.getString("HobbyName");
				mUserDetailbean.hobbies.add(hobbybena);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			// Unlike UserBean.get_2, failure here gives null, so callers must check before using
			// the result.
			mUserDetailbean = null;
		}
		return mUserDetailbean;
	}
	
}
