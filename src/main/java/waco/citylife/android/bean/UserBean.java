/*
 * Extends FriendBean with account, profile and hobby data for the signed-in user. toString puts
 * the user fields and the hobby list into two JSON strings stored under UserInfo and UserHobbies
 * in an outer object. get_2 reverses this by parsing both strings and handing them to
 * parseJSONObject. HobbiesListToStr gives the comma-separated hobby-ID form of a hobby list.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBean extends FriendBean {
	
	public String Account;
	/**
	 * Neither toString nor parseJSONObject touches this field, so it does not survive a round trip
	 * through JSON.
	 */
	public String Password;
	/**
     * 用户职业
     */
    public int Profession = 0;
    /**
     * 薪资
     */
    public int Salary = 0;
    /**
     * 婚姻
     */
    public int Marital = 0;
    /**
     * 登录次数
     */
    public int LoginTimes = 0;
    /**
     * 持续登录次数
     */
    public int ContinuationTimes = 0;
    /**
     * 账号状态
     */
    public String Status;
   
    /**
     * 手机号码
     */
    public String Tel = "";
    /**
     * 兴趣分类
     */
    public List<UserDetailHobbyBean> hobbies = new ArrayList<UserDetailHobbyBean>();
    
    /**
     * Same result as get_2, only typed as FriendBean.
     */
    public static FriendBean get(String s) {
    	return get_2(s);
    }
    
	public String toString()
	{
		JSONObject temp=new JSONObject();
		JSONObject JSNUser=new JSONObject();
		try
		{
			JSNUser.put("UID", UID);
			JSNUser.put("Account", Account);
			JSNUser.put("Nickname", Nickname);
			JSNUser.put("IconPicUrl", IconPicUrl);
			JSNUser.put("Constellation", Constellation);
			JSNUser.put("Age", Age);
			JSNUser.put("Mood", Mood);
			JSNUser.put("Sex", Sex);		
			JSNUser.put("PointsNum", PointsNum);
			JSNUser.put("Profession", Profession);
			JSNUser.put("Salary", Salary);
			JSNUser.put("Marital", Marital);
			JSNUser.put("LoginTimes", LoginTimes);
			JSNUser.put("ContinuationTimes", ContinuationTimes);
			JSNUser.put("Status", Status);
			JSNUser.put("Tel", Tel);
			
			
			JSONArray hArray = new JSONArray();
			int hSize = hobbies.size();
			for (int i = 0; i < hSize; i++) {
				UserDetailHobbyBean bean = hobbies.get(i);
				JSONObject tempOb=new JSONObject();
				tempOb.put("HobbyName", bean.HobbyName);
				tempOb.put("UserInfoHobbyId", bean.UserInfoHobbyId);
				hArray.put(tempOb);
			}
			// Both values are stored as JSON text, not as nested objects. Any reader must parse
			// them a second time, as get_2 does.
			temp.put("UserInfo", JSNUser.toString());
			temp.put("UserHobbies", hArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return temp.toString();
	}
	
	/**
	 * Never returns null. If the outer text cannot be parsed, the empty bean made here is
	 * returned. If parsing fails inside parseJSONObject, that bean is returned partly filled.
	 */
	public static UserBean get_2(String data)
	{
		UserBean bean = new UserBean();
		try {
			JSONObject object = new JSONObject(data);
			// optString gives "" for a missing key. The JSONObject or JSONArray built from it next
			// then throws, so the empty bean is returned.
			String info   = object.optString("UserInfo");
			String hobStr = object.optString("UserHobbies");
			
			JSONObject infoObject = new JSONObject(info);
			JSONArray array       = new JSONArray(hobStr);
			bean = parseJSONObject(infoObject, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bean;
	}
	
	public static UserBean parseJSONObject(JSONObject object, JSONArray hobArray)
	{
		UserBean bean = new UserBean();
		try
		{
			// Each get call throws on a missing key and stops the filling there. Fields after that
			// point keep their defaults, and no hobbies are read. Status and Tel use optString and
			// cannot stop it. Profession, Salary and Marital come last, so data without them still
			// fills everything before.
			bean.UID = object.getInt("UID");
			bean.Account = object.getString("Account");
			bean.Nickname = object.getString("Nickname");
			bean.IconPicUrl = object.getString("IconPicUrl");
			bean.Constellation = object.getInt("Constellation");
			bean.Age = object.getInt("Age");
			bean.Mood = object.getInt("Mood");
			bean.Sex = object.getInt("Sex");
			bean.PointsNum = object.getInt("PointsNum");
			bean.LoginTimes = object.getInt("LoginTimes");
			bean.ContinuationTimes = object.getInt("ContinuationTimes");
			bean.Status = object.optString("Status");
			bean.Tel = object.optString("Tel");
			bean.Profession = object.getInt("Profession");;
			bean.Salary = object.getInt("Salary");
			bean.Marital = object.getInt("Marital");
			
			// A malformed hobby entry ends the loop. Hobbies added before it stay in the list.
			int aSize = hobArray.length();
			for(int i = 0; i < aSize; i ++){
				JSONObject obj2 = hobArray.getJSONObject(i);
				UserDetailHobbyBean hobbybena = new UserDetailHobbyBean();
				hobbybena.UserInfoHobbyId = obj2.getInt("UserInfoHobbyId");
				hobbybena.HobbyName = obj2.getString("HobbyName");
				bean.hobbies.add(hobbybena);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	//兴趣List 转成逗号分隔的 String
	public static String HobbiesListToStr(List<UserDetailHobbyBean> hobbytype){
		// For hobbies with IDs 3, 7 and 12 this gives "3,7,12". No comma follows the last ID, and
		// an empty list gives "".
		int fetcherListSize= hobbytype.size();		
		  StringBuffer buffer = new StringBuffer();
		  for(int i=0;i<fetcherListSize;i++){
			int child = hobbytype.get(i).UserInfoHobbyId;
		    buffer.append(String.valueOf(child));
			if (i != fetcherListSize-1){
				buffer.append(",");}
		   }
		String hobbystr = buffer.toString();
		return hobbystr;
	}
	
	
}
