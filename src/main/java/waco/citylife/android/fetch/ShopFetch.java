/*
 * Searches shops by keyword, type and order, one page at a time. setParamters must be called
 * before request to fill the inherited mParam. The reply then goes through BaseFetch's default
 * callback into parse, which appends each "ShopInfo" element to mList and stores the paging data
 * in pageInfo, and the getters return both.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.PageBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.net.NetFetcherImp;

/**
 *  商家数据
 *
 */
public class ShopFetch extends BaseFetch {
	PageBean pageInfo;
	List<ShopBean> mList = new ArrayList<ShopBean>();
	
	/**
	 * 设置搜索参数
	 */
	public void setParamters(String keyword, int showtype, int orderType, int page, int pageSize) {
		// Clearing first drops keys left from an earlier search, so the map holds only these five.
		mParam.clear();
		// A null keyword is sent as an empty string, never as the text "null".
		mParam.put("SearchKeyword", keyword == null ? "" : keyword);
		mParam.put("ShopType", String.valueOf(showtype));
		mParam.put("OrderType", String.valueOf(orderType));
		mParam.put("Page", String.valueOf(page));
		mParam.put("PSize", String.valueOf(pageSize));
	}
	
	/**
	 * @return the mList
	 */
	public List<ShopBean> getShopList() {
		return mList;
	}
	
	/**
	 * @return the pageInfo
	 */
	public PageBean getPageInfo() {
		return pageInfo;
	}
	
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.shops.example/API/");
		parse.appendRegion("shop/GetShopList");
		transfer.setUrl(parse.toString());
		transfer.setParamter(mParam);
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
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
		int commended = json.getInt("ISRecommended");
		// In this reply the recommended flag is a number under "ISRecommended". Only 1 maps to
		// true, so 0 or 2 both give false.
		bean.IsRecommended = commended == 1 ? true : false;
		
		return bean;
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray array = object.getJSONArray("ShopInfo");
		int count = array.length();
		for(int i=0;i<count;i++) {
			JSONObject temp = array.getJSONObject(i);
			ShopBean bean = parseBean(temp);
			// Beans from each parse are added after those already in mList, e.g. two parses of 10
			// shops each leave 20 entries.
			mList.add(bean);
		}	
		
		JSONObject pageJson = object.getJSONObject("Page");
		pageInfo = new PageBean();
		// The paging keys PSize, Page and RTotal fill PageSize, CurrentPage and Total
		// respectively.
		pageInfo.PageSize = pageJson.getInt("PSize");
		pageInfo.CurrentPage = pageJson.getInt("Page");
		pageInfo.Total = pageJson.getInt("RTotal");
	}
}
