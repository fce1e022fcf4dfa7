/*
 * Loads the user's favorite shops from User/GetFavoritesShopList into ShopBean objects, which
 * getList exposes once the Handler receives code 0.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;

public class FavoriteListFetch extends BaseUserFetch {
	List<ShopBean> mList = new ArrayList<ShopBean>();

	@Override
	protected void parse(JSONObject object) throws Exception {
		
		// getJSONArray throws if ShopList is missing, and the base callback turns that into -98.
		// Entries are appended and never cleared in this class, so a second successful request on
		// the same instance adds to the earlier list.
		JSONArray array = object.getJSONArray("ShopList");
		int length = array.length();
		for(int i=0;i<length;i++){
			JSONObject temp = array.getJSONObject(i);
			ShopBean bean = parseBean(temp);
			if(bean!=null){
				mList.add(bean);
			}
		}
		
		
	}
	
	/**
	 * Missing fields fall back to the optInt and optString defaults, 0 and an empty string; the
	 * reply's PicUrl is stored as SmallPicUrl.
	 */
	private ShopBean parseBean(JSONObject object) throws JSONException{
		ShopBean bean =  new ShopBean();
		bean.ShopID = object.optInt("ShopID");
		bean.SmallPicUrl = object.optString("PicUrl");
		bean.ShopName = object.optString("ShopName");
		return bean;
	}

	@Override
	public void request(Handler handle) {
		// Parameters are rebuilt here from the current session, so a re-login retry sends the new
		// SessionID.
		mParam.clear();
		mParam.put("SessionID", UserSessionManager.getSessionID());

		NetFetcherImp fetcherImp = new NetFetcherImp();
		
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetFavoritesShopList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}
	
	public List<ShopBean> getList(){
		return mList;
	}

}
