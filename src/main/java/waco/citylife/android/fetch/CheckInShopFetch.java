/*
 * Checks the current user in at a shop through User/CheckInShop. A setParams overload fills mParam
 * with the session, shop, action, optional coordinates and SignIn 1. request then sends these
 * fields, and the base callback reports the code, which getCode also returns afterwards.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;

public class CheckInShopFetch extends BaseUserFetch {
	int code;

	public void setParams(int shopid, int shopType) {
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("ShopID", String.valueOf(shopid));
		mParam.put("Action", String.valueOf(shopType));
		// Coordinates come from LoadingActivity's location unless the current zone equals 350200,
		// in which case IntroductionFragActivity's lat and lng are used. If the chosen location is
		// null, Lat and Lng are left out.
		if(SystemConst.CURRENT_ZONE_ID!=350200){
			if (LoadingActivity.mLocation != null) {
				mParam.put("Lat",
						String.valueOf(LoadingActivity.mLocation.getLatitude()));
				mParam.put("Lng",
						String.valueOf(LoadingActivity.mLocation.getLongitude()));
			}
		}else{
			if (IntroductionFragActivity.mLocation != null) {
				mParam.put("Lat",
						String.valueOf(IntroductionFragActivity.mLocation.lat));
				mParam.put("Lng",
						String.valueOf(IntroductionFragActivity.mLocation.lng));
			}
		}
		// SignIn is always 1 in both overloads.
		mParam.put("SignIn", String.valueOf(1));

	}

	/**
	 * Uses the caller's coordinates as given, with no null or range check, and logs them first.
	 */
	public void setParams(int shopid, int shopType, double lat, double lng) {
		LogUtil.e("", "lat: " + lat + " lng: " + lng);
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		mParam.put("ShopID", String.valueOf(shopid));
		mParam.put("Action", String.valueOf(shopType));
		mParam.put("Lat", String.valueOf(lat));
		mParam.put("Lng", String.valueOf(lng));
		mParam.put("SignIn", String.valueOf(1));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {

	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("CheckInShop");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}

	/**
	 * Meaningful only after the callback has run; before that it is 0.
	 */
	public int getCode() {
		return getErrorCode();
	}

}
