/*
 * Registers a new account. setParams builds mParam for quick or normal registration, and request
 * sends it as ReqMsg to User/Register. On success, parse stores the returned user, session ID and
 * login type, so later requests act as the new user.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.SharePrefs;

/**
 * 注册
 *
 */

public class RegisterFetch extends BaseFetch {

	/**
	 * sex 	性别	
	 * nickname 	昵称	
	 * pwd	密码
	 * deviceid	设备ID
	 * Action	1:光速注册，2:普通注册
	 * tel 电 话 号 码 Action为1时传递
	 * valicode验证码Action为1时传递
	 * account     普通注册时传递
	 */
	public void setParams(String account, String pwd, String nickName, int sex,
			String deviceID,int Action,String tel,String valiCode){
		// Clearing first drops keys left by the other registration mode, such as Account after an
		// earlier normal attempt.
		mParam.clear();
		mParam.put("Pwd", pwd);
		mParam.put("Sex", String.valueOf(sex));
		mParam.put("Nickname", nickName);
		mParam.put("DeviceID", deviceID);
		// Action only picks the keys: 1 sends Tel and ValiCode, and any other value sends Account.
		// Action itself is not put in mParam.
		if(Action == 1){
			mParam.put("Tel", tel);
			mParam.put("ValiCode", valiCode);
		}else{
			mParam.put("Account", account);
		}
	
	}
	@Override
	protected void parse(JSONObject json) throws Exception {
		JSONObject userJson = json.getJSONObject("UserInfo");
		UserBean userBean = new UserBean();
		userBean.UID = userJson.getInt("UID");
		userBean.Account = userJson.getString("Account");
		userBean.Nickname = userJson.getString("Nickname");
		userBean.IconPicUrl = userJson.getString("IconPicUrl");
		userBean.Constellation = userJson.getInt("Constellation");
		userBean.Age = userJson.getInt("Age");
		userBean.Mood = userJson.getInt("Mood");
		userBean.Sex = userJson.getInt("Sex");
		// User info is stored before SessionID is read, so a reply without SessionID throws after
		// the user is already set in UserSessionManager.
		UserSessionManager.setUserInfo(userBean);
		
		UserSessionManager.setSessionID(userJson.getString("SessionID"));
		SharePrefs.set(SystemConst.appContext, "key_login_type", 0);
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").appendRegion("Register");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
