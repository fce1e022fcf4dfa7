/*
 * Submits profile edits, and optionally a password change, to User/ModUserInfo. On success parse
 * copies the returned PerfectDegree into UserSessionManager.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class EditInfoFetch extends BaseUserFetch {

	@Override
	protected void parse(JSONObject object) throws Exception {
		// optDouble yields NaN when PerfectDegree is missing, and that NaN is still stored.
		double perfectDegree = object.optDouble("PerfectDegree");
		UserSessionManager.setPerfectDegree(perfectDegree);
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("ModUserInfo");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}

	/**
	 * Every field is sent on each call, and int arguments become decimal strings. A null String
	 * argument such as newpwd is dropped from the JSON, because JSONObject.put removes keys with
	 * null values.
	 */
	public void addParams(String nickName, String signature, int year,
			int zoneid, int constellation, int mood, int sex, String oldpwd,
			String newpwd, String hobby, int pro, int sal, int mar) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("Nickname", nickName);
		mParam.put("BirthYear", String.valueOf(year));
		mParam.put("Signature", signature);
		mParam.put("ZoneID", String.valueOf(zoneid));
		mParam.put("Constellation", String.valueOf(constellation));
		mParam.put("Mood", String.valueOf(mood));
		mParam.put("Sex", String.valueOf(sex));
		mParam.put("Pwd", oldpwd);
		mParam.put("PwdNew", newpwd);
		mParam.put("UserInfoHobby", hobby);
		mParam.put("Profession", String.valueOf(pro));
		mParam.put("Salary", String.valueOf(sal));
		mParam.put("Marital", String.valueOf(mar));

	}

}
