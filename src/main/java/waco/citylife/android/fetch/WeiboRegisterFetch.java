/*
 * Sends a Weibo account registration to the server and, when the reply arrives, stores the
 * returned user as the current session. setParams fills the inherited mParam map and remembers the
 * account type. request turns that map into the ReqMsg query value of a GET to the
 * User/WeiboRegister endpoint. parse reads the reply and writes the user, session ID, login type
 * and UID to session state and shared preferences.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetConst;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.SharePrefs;

public class WeiboRegisterFetch extends WeiboBaseFetch{
	int mAccountType=0;
	public void setParams( String WeiboUID,
			String AccessToken,
			String ExpiresIn,
			String Nickname,
			int AccountType,
			String account,
			String pwd,
			int Sex,
			String mDeviceID){
		// The map is cleared first so that keys from an earlier call, such as Account and Pwd, are
		// never carried into this request.
		mParam.clear();
		mParam.put("WeiboUID", WeiboUID);
		mParam.put("AccessToken", AccessToken);
		mParam.put("ExpiresIn", String.valueOf(ExpiresIn));
		mParam.put("Nickname", Nickname);
		mParam.put("AccountType", String.valueOf(AccountType));		
		// Account and Pwd are sent only when an account is given; pwd itself is not checked here.
		if(account!=null){		
			mParam.put("Account", account);
			mParam.put("Pwd", pwd);
		}	
		mParam.put("Sex", String.valueOf(Sex));
		mParam.put("DeviceID", mDeviceID);
		// Kept so that parse can store which account type logged in.
		mAccountType=AccountType;
	}
	@Override
	protected void parse(JSONObject obj) throws Exception {
		// getJSONObject and getJSONArray throw when UserInfo or UserHobbies is missing, so nothing
		// below is stored for such a reply.
		JSONObject object=obj.getJSONObject("UserInfo");
		JSONArray hobArray=obj.getJSONArray("UserHobbies");
		UserBean bean=UserBean.parseJSONObject(object, hobArray);
		UserSessionManager.setUserInfo(bean);
		UserSessionManager.setSessionID(object.getString("SessionID"));
		SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", bean.toString());
		SharePrefs.set(SystemConst.appContext, "key_login_type", mAccountType);
		// Reads the UID back through UserSessionManager, after setUserInfo above has stored the
		// new user.
		SharePrefs.set(SystemConst.appContext, "key_user_uid", UserSessionManager.UserInfo.UID);
	}
	@Override
	 public void request(Handler handle) {
		NetFetcherImp transfer=new NetFetcherImp();
		UrlParse parse=new UrlParse(NetConst.API_URL);
		parse.appendRegion("User").appendRegion("WeiboRegister");
		// String.valueOf turns a null from getParams into the text "null".
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
	 	transfer.setUrl(parse.toString());
	 	transfer.setCallBack(getDefaultCallback(handle));	 	
		transfer.request();
	 }
}
