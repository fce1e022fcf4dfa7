/*
 * Loads a shop's pictures. addParams sets the shop id, and request clears both lists and sends the
 * ReqMsg query. parse then reads the shop pictures and the user pictures, appending the user ones
 * after the shop ones, so getShopPicList returns one combined list.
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

/**
 * 获取商家的图片
 *
 */
public class ShopPhotoFetch extends BaseFetch {
	private List<ShopPicBean> mList = new ArrayList<ShopPicBean>();
	private int mId;
	private List<ShopPicBean> mUserList = new ArrayList<ShopPicBean>();

	@Override
	protected void parse(JSONObject object) throws Exception {
		// Both arrays are required: a missing "UserPicList" throws after the shop pictures are
		// already in mList.
		JSONArray picArray = object.getJSONArray("PicList");
		int count =picArray.length();
		for(int i =0;i<count;i++){
			ShopPicBean bean = parseShopPic(picArray.getJSONObject(i));
			mList.add(bean);
		}
		
		JSONArray userPicArray = object.getJSONArray("UserPicList");
		int count2 = userPicArray.length();
		for (int i = 0; i < count2; i++) {
			ShopPicBean bean = parseShopPic(userPicArray.getJSONObject(i));
			mUserList.add(bean);
		}
		// With 3 shop pictures and 2 user pictures, mList ends with 5 entries, the user ones at
		// indexes 3 and 4.
		mList.addAll(mUserList);
	}

	private ShopPicBean parseShopPic(JSONObject jsonObject)
			throws JSONException {
		ShopPicBean bean = new ShopPicBean();
		// ShopID is taken from mId rather than from the JSON element.
		bean.ShopID = mId;
		bean.SmallPicUrl = jsonObject.getString("SmallPicUrl");
		bean.BigPicUrl = jsonObject.getString("BigPicUrl");
		return bean;
	}
	
	public void addParams(int shopid){
		mParam.clear();
		mParam.put("ShopID", String.valueOf(shopid));
	}

	@Override
	public void request(Handler handle) {
		// Clearing here rather than in parse means each request's reply starts from empty lists.
		mList.clear();
		mUserList.clear();
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.shops.example/API/");
		parse.appendRegion("Shop").appendRegion("GetShopPicList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public List<ShopPicBean> getShopPicList() {
		return mList;
	}
}
