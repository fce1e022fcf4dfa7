/*
 * Fetches a page of recommended shops for a zone and keeps them as ShopBean objects. It also keeps
 * a comma-separated string of their IDs. setParams() fills the request map, and request() sends it
 * to Shop/MaybeLikeShopList. The default callback then reaches parse(), which rebuilds mList and
 * ShopIDStr from the "ShopList" array. Both getters return whatever the last successful parse left
 * behind.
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

public class MaybeLikeShopListFetch extends BaseUserFetch {
	/**
	 * Returned directly by getList, so callers hold the same list that the next parse clears and
	 * refills.
	 */
	List<ShopBean> mList = new ArrayList<ShopBean>();
	String ShopIDStr = "";
	
	/**
	 * 设置参数
	 * @param ZoneID
	 * @param PageIndex
	 * @param PageSize
	 * @param DeviceID
	 */
	public void setParams(int ZoneID, int PageIndex, int PageSize,	String DeviceID) {
		mParam.clear();
		mParam.put("ZoneID", String.valueOf(ZoneID));
		mParam.put("SessionID", UserSessionManager.sessionID);
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));		
		mParam.put("DeviceID", DeviceID);
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		mList.clear();
		// Both results are reset before parsing, so an empty ShopList gives an empty list and an
		// empty ID string.
		ShopIDStr = "";
		StringBuffer buffer = new StringBuffer();
		JSONArray array = object.getJSONArray("ShopList");
		int count = array.length();
		for(int i=0;i<count;i++){
			ShopBean bean = parseBean(array.getJSONObject(i));
			mList.add(bean);
			buffer.append(String.valueOf(bean.ShopID));
			// Every ID is followed by a comma, so IDs 12 and 7 build "12,7,", and the trimming
			// below makes it "12,7".
			buffer.append(",");
		}
		
		// 去掉末尾的逗号
		String mStr = buffer.toString();
		if(mStr.length()>0){
			ShopIDStr = mStr.substring(0, mStr.length()-1);
		}
		
	}
	
	private ShopBean parseBean(JSONObject obj) throws JSONException{
		// Each list element must carry a ShopInfo object, or the field reads below fail on a null
		// json.
		JSONObject json = obj.optJSONObject("ShopInfo");
		
		ShopBean bean = new ShopBean();
		
		// Missing fields take org.json defaults: 0 for the int fields, NaN for the doubles and an
		// empty string for the text.
		bean.ShopID = json.optInt("ShopID");
		bean.SmallPicUrl = json.optString("SmallPicUrl");
		bean.Keyword = json.optString("Keyword");
		bean.ShopName = json.optString("ShopName");
		bean.Address = json.optString("Address");
		bean.AvgPrice = json.optInt("AvgPrice");
		
		// The coordinate keys are lowercase in the response, unlike the other fields.
		bean.Lat = json.optDouble("lat");
		bean.Lng = json.optDouble("lng");
		bean.StarNum = json.optInt("StarNum");
		bean.RecommendedLevel = json.optInt("RecommendedLevel");
		
		return bean;
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://citylife.example/API/");
		parse.appendRegion("Shop").appendRegion("MaybeLikeShopList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public List<ShopBean> getList() {
		return mList;
	}
	
	public String getShopIDString() {
		return ShopIDStr;
	}

}
