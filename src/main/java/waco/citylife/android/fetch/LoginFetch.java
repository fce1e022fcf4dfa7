/*
 * Logs a user in against the User/Login endpoint and stores the result as the current session.
 * request() sends the account, password and device ID through the handler-based fetcher, whose
 * callback reaches parse(). requestSync() and requestSyncResult() send an Action code instead,
 * marking hidden or normal login. All success paths end in getSuccessData(), which builds a
 * UserBean and passes it to initPrefs(). initPrefs() writes the user to UserSessionManager and to
 * shared preferences. The listener callbacks clear local login data through LogoutUtil when the
 * server or the network reports failure.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.LogoutUtil;
import waco.citylife.android.util.SharePrefs;

/**
 * 
 * 登陆请求类， 解析结果保存在这里
 */
public class LoginFetch extends BaseFetch implements NewNetFetcher.INetFetcher{
	/**
	 * Sent as the "Action" value, so the server can tell hidden (1) from normal (2) login.
	 */
	public static final int ACITON_HIDE_LOGIN = 1;
	public static final int ACITON_LOGIN = 2;
	/**
	 * 设置参数
	 * 
	 * @param account
	 * @param pwd
	 * @param isHide
	 * @param mDeviceId
	 */
	public void setParams(String account, String pwd, boolean isHide,
			String mDeviceId) {
		// Clears the shared parameter map first, so no key from an earlier call on this instance
		// is sent again.
		mParam.clear();
		mParam.put("Account", account);
		mParam.put("Pwd", pwd);
		mParam.put("DeviceID", mDeviceId);
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		getSuccessData(object);
	}
	
	
	private void initPrefs(UserBean bean , String sid , double perfect_degree){
		
		// The in-memory session must be set before the preference writes below, because they read
		// UID and session ID back from UserSessionManager.
		UserSessionManager.setUserInfo(bean);
		
		UserSessionManager.setSessionID(sid);
		UserSessionManager.setPerfectDegree(perfect_degree);
		
		SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", bean.toString());		
		SharePrefs.set(SystemConst.appContext, "key_user_uid", UserSessionManager.getUserInfo().UID);
		// Login type 0 is stored on every login that passes through this class.
		SharePrefs.set(SystemConst.appContext, "key_login_type", 0);
		SharePrefs.set(SystemConst.appContext, "key_sessionID", UserSessionManager.getSessionID());		
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://citylife.example/API/");
		parse.appendRegion("User").appendRegion("Login");
		// The whole parameter map is serialized into a single ReqMsg query value rather than sent
		// as separate parameters.
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	/**
	 * 登录
	 * @param account
	 * @param pwd
	 * @param isHide
	 */
	public void requestSync(String account, String pwd, boolean isHide){
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://citylife.example/API/").appendRegion("User").appendRegion("Login"));
		params.put("Account", account);
		params.put("Pwd", pwd);
		
		// 区分隐身登录与普通登录
		if(isHide){
			params.put("Action", String.valueOf(ACITON_HIDE_LOGIN));
		}else{
			params.put("Action", String.valueOf(ACITON_LOGIN));
		}
		
		// Passes this instance as the listener, so the outcome is handled by sendSuccessMessage or
		// sendErrorMessage below.
		fetcher.requestSync(params.toString(), this);
	}
	
	/**
	 * Written from the inner callback and read back as the return value; it is reset on every
	 * call.
	 */
	boolean success ;
	public boolean requestSyncResult(String account, String pwd, boolean isHide){
		success = false;
		
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse("http://citylife.example/API/").appendRegion("User").appendRegion("Login"));
		params.put("Account", account);
		params.put("Pwd", pwd);
		
		if(isHide){
			params.put("Action", String.valueOf(ACITON_HIDE_LOGIN));
		}else{
			params.put("Action", String.valueOf(ACITON_LOGIN));
		}
		
		NewNetFetcher.INetFetcher  fetchHandler = new NewNetFetcher.INetFetcher() {
			
			@Override
			public void sendSuccessMessage(String response) {
				try {
					// A response with no "Code" field yields -1, so it counts as a failure and
					// success stays false.
					int errorCode = new JSONObject(response).optInt("Code",-1);
					if(errorCode==0){
						JSONObject object = new JSONObject(response);
						getSuccessData(object);
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void sendErrorMessage(Throwable error) {
			}
		};
		
		// The return value reflects the callback only if requestSync runs it before returning; a
		// reported error or a parse failure leaves it false.
		fetcher.requestSync(params.toString(), fetchHandler);
		return success;
	}

	@Override
	public void sendSuccessMessage(String response) {
		try {
			// getErrorInfo fills the inherited mErrorCode from the response; any nonzero code
			// wipes local login data.
			getErrorInfo(response);
			if(mErrorCode!=0){	
				LogoutUtil.CleanData();
			}else{
				JSONObject object = new JSONObject(response);
				getSuccessData(object);
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	
	private void getSuccessData(JSONObject object){
		try {

			// A missing UserInfo or UserHobbies throws before initPrefs runs, so the stored
			// session is left untouched.
			JSONObject temp = object.getJSONObject("UserInfo");
			JSONArray hobArray = object.getJSONArray("UserHobbies");
			
			UserBean bean = UserBean.parseJSONObject(temp,hobArray);
			
			// optDouble returns NaN when PerfectDegree is absent, and that NaN is stored as the
			// perfect degree.
			initPrefs(bean, temp.getString("SessionID"), object.optDouble("PerfectDegree"));	
			
			LogUtil.v("LoginFetch", "PerfectDegree: " + object.optDouble("PerfectDegree"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendErrorMessage(Throwable error) {
		LogoutUtil.CleanData();
	}
}
