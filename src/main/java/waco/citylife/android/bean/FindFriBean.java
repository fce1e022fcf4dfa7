/*
 * Carries friend-search criteria and converts them to and from JSON. get builds a bean from a JSON
 * text whose "UID" key fills ID. toString writes the same keys back, with every numeric field as a
 * string and both text fields passed through StringUtil.getFilterString.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

public class FindFriBean {
	
	public static final String Tag = FindFriBean.class.getName();
	
	/**
	 * -1 marks a bean that was not filled from JSON; a successful get always overwrites it with
	 * the value of "UID".
	 */
	public int ID = -1;
	public String NickName;
	public int Sex;
	public int AgeStart;
	public int AgeEnd;
	public int ZoneID;
	public String UserInfoHobby;
	public int Marital;
	public int Profession;
	public int Salary;
	
	
	
	
	/**
	 * All ten keys are required: a missing key, a value of the wrong type or unparseable text
	 * drops the half-filled bean and returns null.
	 */
	public static FindFriBean get(String info){
		FindFriBean bean=null;
		try{
			bean = new FindFriBean();
			JSONObject jsonObject=new JSONObject(info);
			bean.ID=jsonObject.getInt("UID");
			bean.NickName=jsonObject.getString("NickName");
			bean.Sex=jsonObject.getInt("Sex");
			bean.AgeStart=jsonObject.getInt("AgeStart");
			bean.AgeEnd=jsonObject.getInt("AgeEnd");
			bean.ZoneID=jsonObject.getInt("ZoneID");
			bean.UserInfoHobby=jsonObject.getString("UserInfoHobby");
			bean.Marital=jsonObject.getInt("Marital");
			bean.Profession=jsonObject.getInt("Profession");
			bean.Salary=jsonObject.getInt("Salary");
		}catch(JSONException e){
			e.printStackTrace();
			bean=null;
		}
		return bean;
	}
	
	
	
@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UID", String.valueOf(ID));
			jsonObject.put("NickName", StringUtil.getFilterString(NickName));
			jsonObject.put("Sex", String.valueOf(Sex));
			jsonObject.put("AgeStart", String.valueOf(AgeStart));
			jsonObject.put("AgeEnd", String.valueOf(AgeEnd));
			jsonObject.put("ZoneID", String.valueOf(ZoneID));
			jsonObject.put("UserInfoHobby", StringUtil.getFilterString(UserInfoHobby));
			jsonObject.put("Marital", String.valueOf(Marital));
			jsonObject.put("Profession", String.valueOf(Profession));
			jsonObject.put("Salary", String.valueOf(Salary));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}
	
	
}
