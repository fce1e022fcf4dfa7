/*
 * Buys a gift and sends it to another user in one BuyGiftsAndSend call, carrying the session,
 * recipient UID, gift ID and message. parse is empty, so the result reaches the handler only
 * through the default callback.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class SendGiftsFetch extends BaseUserFetch {

	public void setParams(int ToUID,int GiftsID,String msg) {
		mParam.clear();
		mParam.put("SessionID",UserSessionManager.getSessionID());
		mParam.put("ToUID", String.valueOf(ToUID));
		mParam.put("GiftsID",String.valueOf(GiftsID));
		// msg is stored as given, so a null message stays null in the map.
		mParam.put("Msg",msg);
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://apiand.service.example/API/");
		parse.appendRegion("User").appendRegion("BuyGiftsAndSend");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
	}

}
