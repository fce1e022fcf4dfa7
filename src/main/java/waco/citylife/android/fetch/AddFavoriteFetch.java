/*
 * Sends a shop favourite request with an action code for the current session user. addParams fills
 * the inherited parameter map, then request serializes it into the ReqMsg query value and lets the
 * base class's default callback read the reply's Code and notify the handler.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class AddFavoriteFetch extends BaseFetch {
	public  void  addParams( int  shopid,int action ){
		// Clearing first means a reused instance never carries keys over from an earlier call.
		mParam.clear();
		mParam.put("ShopID", String.valueOf(shopid));
		mParam.put("Action", String.valueOf(action));
		mParam.put("SessionID", UserSessionManager.getSessionID());

	}
	@Override
	protected void parse(JSONObject object) throws Exception {

	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.host.example/API/");
		parse.appendRegion("User").appendRegion("FavoritesShop");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
