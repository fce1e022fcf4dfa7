/*
 * Loads a shop's photos. addParams sets ShopID and an optional Action, and request clears both
 * lists and calls Shop/GetShopPicList. parse reads the PicList and UserPicList arrays into beans,
 * and getShopPicList returns the official photos followed by the user photos.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopPicBean;
import waco.citylife.android.net.NetFetcherImp;

public class PhotoFetch extends BaseFetch{
	private List<ShopPicBean> mList = new ArrayList<ShopPicBean>();
	private List<ShopPicBean> mUserList = new ArrayList<ShopPicBean>();
	
	private int mId;
	@Override
	protected void parse(JSONObject json) throws Exception {
		//官照
		JSONArray jsonArray = json.getJSONArray("PicList");
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			ShopPicBean bean = parseShopPic(jsonObject);
			mList.add(bean);
		}
		//用户
		JSONArray userJsonArray = json.getJSONArray("UserPicList");
		int userSize = userJsonArray.length();
		for (int i = 0; i < userSize; i++) {
			JSONObject jsonObject = userJsonArray.getJSONObject(i);
			ShopPicBean bean = parseShopPic(jsonObject);
			mUserList.add(bean);
		}
		
		// Places the user photos after the official ones. For example, 3 in PicList and 2 in
		// UserPicList give a list of 5, with indices 3 and 4 being user photos. If UserPicList is
		// missing, getJSONArray throws before this line and the list holds only the official
		// photos.
		mList.addAll(mUserList);
	}
	
	private ShopPicBean parseShopPic(JSONObject jsonObject) throws JSONException{
		ShopPicBean bean = new ShopPicBean();
		bean.ShopID = mId;
		bean.SmallPicUrl = jsonObject.getString("SmallPicUrl");
		bean.BigPicUrl = jsonObject.getString("BigPicUrl");
		bean.BigPicID = jsonObject.getInt("BigPicID");
		bean.SmallPicID = jsonObject.getInt("SmallPicID");
		return bean;
	}
	
	public void addParams(int shopid,int action){
		mParam.clear();
		mParam.put("ShopID", String.valueOf(shopid));
		// Action is sent only when it is 1; any other value leaves the key out.
		if(action == 1) mParam.put("Action", String.valueOf(action));
	}

	@Override
	public void request(Handler handle) {
		// Clearing here, before the call, keeps a repeated request from adding the same photos
		// twice.
		mList.clear();
		mUserList.clear();
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("Shop").appendRegion("GetShopPicList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public List<ShopPicBean> getShopPicList(){
		return mList;
	}

}
