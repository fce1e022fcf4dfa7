/*
 * Request that asks the server to send an SMS code to a phone number, under the path regions user
 * and RegisterSendCodeID, with a single Tel parameter. Its parse and error hooks are empty, so
 * callers handle the raw response themselves.
 */
package waco.citylife.android.ui.activity.account;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.fetch.NewBaseFetch;

/**
 * 获取手机验证码
 */
public class RegisterSendCodeIDFetch extends NewBaseFetch {
	@Override
	protected void setUrlParse(UrlParse urlParse) {
		urlParse.appendRegion("user");
		urlParse.appendRegion("RegisterSendCodeID");
	}

	@Override
	protected void solveErrorWithErorCode(int errorCode) {

	}

	@Override
	protected void parse(JSONObject jsonObject) throws Exception {
		
	}

	public void setParams(String telNum) {
		mParam.put("Tel",telNum );
	}
}
