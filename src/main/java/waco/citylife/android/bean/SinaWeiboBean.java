/*
 * Holds a bound Weibo account with its access token and profile data. toString writes the fields
 * as a JSON string, and get reads the same keys back into a new bean. Because the opt getters are
 * used on reading, a partial object still yields a bean.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

public class SinaWeiboBean {
	//账户ID
	public String weiboUID;
	//账户授权口令串
	public String AccessToken;
	/**
	 * Kept as a string, and written and read back unchanged.
	 */
	public String ExpiresIn;
	//账户来源类型
	public int AccountType = 1;
	//用户名
	public String nickName = "";
	//用户头像链接
	public String IconUrl = "";
	//用户性别
	public int Sex = 0;
	//绑定时间
	public long CreateDate = 0;
	
	/**
	 * 转换Json字符串
	 */
	public String toString()
	{
		JSONObject object = new JSONObject();
		try {
			object.put("weiboUID", weiboUID);
			object.put("AccessToken", AccessToken);
			object.put("ExpiresIn", ExpiresIn);
			object.put("AccountType", AccountType);
			
			object.put("nickName", nickName);
			object.put("IconUrl", IconUrl);
			object.put("Sex", Sex);
			object.put("CreateDate",CreateDate);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	public static SinaWeiboBean get(String data)
	{
		SinaWeiboBean bean = null;
		// A null or empty input returns null before any parsing is tried.
		if (StringUtil.isEmpty(data)) {
			return null;
		}
		
		try {
			JSONObject object = new JSONObject(data);
			if (object != null) {
				bean = new SinaWeiboBean();
				bean.weiboUID = object.optString("weiboUID");
				bean.nickName = object.optString("nickName");
				bean.AccessToken = object.optString("AccessToken");
				bean.ExpiresIn = object.optString("ExpiresIn");
				// optInt gives 0 for a missing key, so a parsed bean without "AccountType" gets 0,
				// not the field default of 1.
				bean.AccountType = object.optInt("AccountType");
				bean.IconUrl = object.optString("IconUrl");
				bean.Sex = object.optInt("Sex");
				bean.CreateDate = object.optLong("CreateDate");
			}
		} catch (JSONException e) {
			// Malformed JSON gives null rather than a half-filled bean, so callers must check for
			// null.
			bean = null;
			e.printStackTrace();
		}
		
		return bean;
	}
}
