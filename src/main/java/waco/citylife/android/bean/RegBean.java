/*
 * Carries registration input, account, password, nickname and sex, to and from JSON text; toString
 * and get use the same four keys.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

public class RegBean {
	public static final String Tag = RegBean.class.getName();
	public String Account;       // - *      用户名
	public String Password;         // - *      密码
	public String NickName;         // - *      昵称
	/**
	 * Stays -1 until get or a caller sets it.
	 */
	public int Sex = -1;
	
	/**
	 * All four keys are required; a parse error or a missing key prints the exception and returns
	 * null, discarding the bean made first.
	 */
	public static RegBean get(String jsonStr){
		RegBean bean = null;
		try {
			bean = new RegBean();
			JSONObject mObj = new JSONObject(jsonStr);
			bean.Account = mObj.getString("Account");
			bean.Password = mObj.getString("Password");
			bean.NickName = mObj.getString("NickName");
			bean.Sex = mObj.getInt("Sex");
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			json.put("Account", StringUtil.getFilterString(this.Account));
			json.put("Password", StringUtil.getFilterString(this.Password));
			json.put("NickName", StringUtil.getFilterString(this.NickName));
			// Sex is put as a number, unlike the filtered string fields.
			json.put("Sex", this.Sex);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
}
