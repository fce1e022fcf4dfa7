/*
 * Submits a QR-code gift claim to the Shop/SubmitQRCodeGifts endpoint. setParams must be called
 * first to fill mParam with the session ID and the request values. request then encodes those
 * values into the ReqMsg query value and sends the reply to the given Handler through the default
 * callback.
 */
package waco.citylife.android.bean;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 提交二维码礼品。

 * 访问地址：~/API/Shop/SubmitQRCodeGifts/

 * request参数列表

 * 名称    类型

 * ID	int
 * DeviceID	string
 * SignIn	int
 * Lat	String
 * Lng	String
 * */
public class SubmitQRCodeGiftsFetch extends BaseUserFetch{
	/**
	 * Clearing first means a repeated call never keeps keys from an earlier one. The CheckIn
	 * argument is sent under the key "SignIn".
	 */
	public void setParams(int ID, String DeviceID, int CheckIn, String Lat, String Lng){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("ID",     String.valueOf(ID));
		mParam.put("DeviceID", DeviceID);
		mParam.put("SignIn", String.valueOf(CheckIn));
		mParam.put("Lat",    Lat);
		mParam.put("Lng",    Lng);
	}

	@Override
	public void request(Handler handle) {
		final NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.example/API/");
		parse.appendRegion("Shop").appendRegion("SubmitQRCodeGifts");
		// Appending "" turns whatever getParams returns into a String for the query value.
		parse.putValue("ReqMsg", getParams(mParam)+"");
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	/**
	 * Left empty: this request reads no fields from the reply.
	 */
	@Override
	protected void parse(JSONObject object) throws Exception{
	}
}
