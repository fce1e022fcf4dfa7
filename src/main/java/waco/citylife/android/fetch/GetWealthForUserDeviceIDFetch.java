/*
 * Sends the session ID, a device ID, the app version and two action codes to
 * User/GetWealthForUserDeviceID. setParams must run before request, since request only serialises
 * whatever mParam holds. parse reads nothing from the reply, so this fetch keeps no response data
 * of its own.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

/**
 * get wealth
 *
 */
public class GetWealthForUserDeviceIDFetch extends BaseUserFetch{
	
	public void setParams(String deviceID, int currentVerson, int actionType,int get){
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());
		// String.valueOf turns a null deviceID into the text "null" rather than leaving the key
		// out.
		mParam.put("DeviceID", String.valueOf(deviceID));
		mParam.put("CurrentVersion", String.valueOf(currentVerson));
		mParam.put("ActionType", String.valueOf(actionType));
		mParam.put("Action", String.valueOf(get));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
	}


	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetWealthForUserDeviceID");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}
}
