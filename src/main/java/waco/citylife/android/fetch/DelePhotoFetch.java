/*
 * Deletes one of the user's pictures by ID through User/DeleteUserPic; only the result code
 * reaches the Handler, since parse reads nothing.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class DelePhotoFetch extends BaseUserFetch{

	@Override
	protected void parse(JSONObject object) throws Exception {
		
	}

	/**
	 * picid is a long, sent as its decimal string; call this before request, because it clears
	 * earlier fields.
	 */
	public void addParams(long picid){
		mParam.clear();
		mParam.put("PicID", String.valueOf(picid));
		mParam.put("SessionID", UserSessionManager.getSessionID());
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp=new NetFetcherImp();
		UrlParse urlParse=new UrlParse("http://service.example/API/");
		urlParse.appendRegion("User").appendRegion("DeleteUserPic");
		urlParse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(urlParse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}

}
