/*
 * Checks with User/IsFavoritesShop whether a shop is among the session user's favourites, sending
 * the session ID and the shop ID. The reply body is not parsed, so the answer is available only
 * through getCode, which returns the base class error code.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 判断是否收藏过商家
 *
 */
public class IsFavoritesShop extends BaseUserFetch{

	int code;
	/**
	 * Returns the base class error code, not the code field.
	 */
	public int getCode() {
		return getErrorCode();
	}
	
	public void setParams(int shopid){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("ShopID",String.valueOf(shopid));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {

	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("IsFavoritesShop");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}

}
