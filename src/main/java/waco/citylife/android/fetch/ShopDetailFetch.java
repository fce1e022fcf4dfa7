/*
 * Requests a shop's details by its ID through a network fetcher and turns the JSON reply into a
 * ShopBean plus a list of picture URLs. The constructor stores the ID in the request parameters,
 * request sends them with the handler-bound default callback, and parse fills the fields that
 * getShopInfo and getPictures return. Both getters give null until parse has run.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.net.NetFetcherImp;

public class ShopDetailFetch extends BaseFetch {
	private ShopBean mShopInfo;
	Map<String, String> mParam = new HashMap<String, String>();
	
	public ShopDetailFetch(int shopId) {
		mParam.put("ShopID", String.valueOf(shopId));
	}
	
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		transfer.setUrl(new UrlParse("http://api.shops.example/API/").appendRegion("GetShopList").toString());
		transfer.setParamter(mParam);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	public void parse(JSONObject object) {
		try {
			JSONObject jsonShopInfo = object.getJSONObject("ShopInfo");
			mShopInfo = parseBean(jsonShopInfo);
			// The picture list is replaced on each parse. If ShopInfo is missing or malformed, the
			// exception skips this step and any earlier list stays. A bad PicList leaves only the
			// pictures read before it.
			pics = new ArrayList<String>();
			JSONArray array = object.getJSONArray("PicList");
			int count =array.length();
			for(int i =0;i<count;i++){
				String pic = array.getString(i);
				pics.add(pic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ShopBean parseBean(JSONObject json) throws JSONException {
		ShopBean bean = new ShopBean();
		// 店铺ID
		bean.ShopID = json.getInt("ShopID");
		// 点评等级
		bean.StarNum = json.getInt("StarNum");
		
		// 人气数
		bean.HotNum = json.getInt("HotNum");
		
		// 平均消费
		bean.AvgPrice = json.getInt("AvgPrice");
		
		// 商家名称
		bean.ShopName = json.getString("ShopName");
		
		// 商家地址
		bean.Address = json.getString("Address");
		
		// 图片路径
		bean.SmallPicUrl = json.getString("SmallPicUrl");
		
		// 是否推荐
		bean.IsRecommended = json.getBoolean("IsRecommended");
		
		return bean;
	}
	
	List<String> pics;

	public ShopBean getShopInfo() {
		return mShopInfo;
	}
	
	public List<String> getPictures() {
		return pics;
	}
}
