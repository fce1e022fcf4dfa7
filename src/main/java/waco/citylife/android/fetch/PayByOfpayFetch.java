/*
 * Pays through the unified payment interface. setParams puts the card number, password, card code,
 * message and amount into mParam along with the current session ID, and request sends them as
 * ReqMsg to User/PayByOfpay. parse reads nothing, so the reply code alone reports the result.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 统一接口支付
 *
 */

public class PayByOfpayFetch extends BaseUserFetch {

	/**
	 *	maccount:支付帐号
	 *	pwd:密码
	 *	cardcode:充值卡号
	 *	msg:信息
	 *	amount:充值金额
	 */	
	public void setParams(String maccount,String pwd,String cardcode,String msg,int amount){
		// mParam is not cleared here; each call overwrites the same six keys, and the session ID
		// is read at call time.
		mParam.put("SessionID", UserSessionManager.sessionID);
		mParam.put("Cardno", maccount);
		mParam.put("Cardpass", pwd);
		mParam.put("Cardcode", cardcode);
		mParam.put("Message", msg);
		mParam.put("Amount", String.valueOf(amount));
	}
	@Override
	protected void parse(JSONObject json) throws Exception {
	}

	@Override
	public void request(Handler handler) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").appendRegion("PayByOfpay");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handler));
		transfer.request();
	}
}
