/*
 * Request that asks the server to check an SMS code: the URL gets the path regions user and
 * RegisterCheckCodeID, and setParams puts Tel and ValiCode into mParam. The error and parse hooks
 * are empty, so callers read the raw response themselves.
 */
package waco.citylife.android.ui.activity.account;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.fetch.NewBaseFetch;

/**
 * 校验手机验证码
 */
public class RegisterCheckCodeIDFetch extends NewBaseFetch {
	@Override
	protected void setUrlParse(UrlParse urlParse) {
		urlParse.appendRegion("user");
		urlParse.appendRegion("RegisterCheckCodeID");
	}

	@Override
	protected void solveErrorWithErorCode(int errorCode) {

	}

	@Override
	protected void parse(JSONObject jsonObject) throws Exception {}

	public void setParams(String telNum,String code) {
		mParam.put("Tel",telNum );
		mParam.put("ValiCode", code);
	}
}
