/*
 * Reports errors in a shop's listing: whether it is closed, and whether its name, phone, hours,
 * map position, address or site are wrong, plus a free-text message and the sender's coordinates.
 * setParams must run before request, which sends mParam as ReqMsg to CorrectionShop. parse reads
 * nothing, so the caller learns the outcome only through the default callback.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class SendCorrectionShopInfo extends BaseFetch {

	public void setParams(int shopId, boolean isClosed,
			boolean IsNameError, boolean IsTelErr, boolean IsShopHoursErr,
			boolean IsMapErr, boolean IsAddressErr, boolean IsShopSite,
			String Message, double Lat, double Lng) {
		mParam.clear();
		mParam.put("SessionID", String.valueOf(UserSessionManager.getSessionID()));
		mParam.put("ShopId", String.valueOf(shopId));
		// Every flag goes out as "1" or "0" through getBooleanValue; for example, isClosed true
		// becomes "1".
		mParam.put("isClosed", String.valueOf(getBooleanValue(isClosed)));
		mParam.put("IsNameError", String
				.valueOf(getBooleanValue(IsNameError)));
		mParam.put("IsTelErr", String.valueOf(getBooleanValue(IsTelErr)));
		mParam.put("IsShopHoursErr", String
				.valueOf(getBooleanValue(IsShopHoursErr)));
		mParam.put("IsMapErr", String.valueOf(getBooleanValue(IsMapErr)));
		mParam.put("IsAddressErr", String
				.valueOf(getBooleanValue(IsAddressErr)));
		mParam.put("IsShopSite", String.valueOf(getBooleanValue(IsShopSite)));
		// String.valueOf turns a null message into the text "null" rather than leaving the value
		// null.
		mParam.put("Message", String.valueOf(Message));
		// Lat and Lng are doubles, so they are sent in Java's decimal form; for example, 31.5
		// becomes "31.5".
		mParam.put("Lat", String.valueOf(Lat));
		mParam.put("Lng", String.valueOf(Lng));
		
	}
	
	/**
	 * Maps true to 1 and false to 0, the form the server receives for every flag above.
	 */
	public int getBooleanValue(boolean val){
		if (val){
			return 1;
		}
		return 0;
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://apiand.service.example/API/");
		parse.appendRegion("User").appendRegion("CorrectionShop");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
	}

}
