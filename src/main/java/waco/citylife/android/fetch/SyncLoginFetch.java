/*
 * Logs a user in with an account and password. On a successful reply it stores the user, session
 * id and profile completeness in UserSessionManager and in shared preferences. requestSync builds
 * the parameters and passes this object to NewNetFetcher as the callback, which calls
 * sendSuccessMessage with the reply text or sendErrorMessage on failure.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.SharePrefs;

public class SyncLoginFetch implements NewNetFetcher.INetFetcher {
	/**
	 * Action value sent when isHide is true; ACITON_LOGIN (2) is sent otherwise.
	 */
	public static final int ACITON_HIDE_LOGIN = 1;
	public static final int ACITON_LOGIN = 2;

	@Override
	public void sendSuccessMessage(String data) {
		try {
			JSONObject info = new JSONObject(data);
			JSONObject object = info.getJSONObject("UserInfo");
			JSONArray hobArray = info.getJSONArray("UserHobbies");
			UserBean bean = UserBean.parseJSONObject(object,hobArray);
			
			String sessionID = object.getString("SessionID");
			// optDouble yields NaN when "PerfectDegree" is missing, whereas the other keys throw.
			double perfectDegree = object.optDouble("PerfectDegree");
			initPrefs(bean, sessionID, perfectDegree);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initPrefs(UserBean bean, String sessionID, double perfectDegree){
		UserSessionManager.setUserInfo(bean);
		UserSessionManager.setSessionID(sessionID);
		UserSessionManager.setPerfectDegree(perfectDegree);
		// The session manager is updated first because the following lines read the UID and
		// session id back from it.
		SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", bean.toString());
		SharePrefs.set(SystemConst.appContext, "key_user_uid", UserSessionManager.getUserInfo().UID);
		SharePrefs.set(SystemConst.appContext, "key_login_type", 0);
		SharePrefs.set(SystemConst.appContext, "key_sessionID", UserSessionManager.getSessionID());
	}

	@Override
	public void sendErrorMessage(Throwable able) {
		// A failed request clears only the cached user info; the session id is left as it was.
		UserSessionManager.UserInfo = null;
	}


	public void requestSync(String account, String pwd, boolean isHide) {
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://api.shops.example/API/").appendRegion("User").appendRegion("Login"));
		params.put("Account", account);
		params.put("Pwd", pwd);
		if(isHide) {
			params.put("Action", String.valueOf(ACITON_HIDE_LOGIN));
		}else{
			params.put("Action", String.valueOf(ACITON_LOGIN));
		}
		fetcher.request(params.toString(), this);
	}
	
	
}
