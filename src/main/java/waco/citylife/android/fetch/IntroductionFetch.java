/*
 * Fetches up to 50 shop dynamics near a point from Shop/GetShopDynamic and caches them three ways:
 * in mList, in ShopIntroTempTable and in SharePrefs. parse rebuilds the table and the ID string on
 * each response, and getShopIDString returns a comma-separated ID list of the kept shops.
 * MyComparator and MyComparator2 impose the same descending order for sorting ShopDynamicBean
 * lists.
 */
package waco.citylife.android.fetch;

import android.os.Handler;
import android.text.TextUtils;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.table.ShopIntroTempTable;
import waco.citylife.android.util.SharePrefs;

public class IntroductionFetch extends BaseFetch {

	/**
	 * mParam is not cleared here, so keys set earlier on this instance remain unless these five
	 * overwrite them.
	 */
	public void setParamters(double lat, double lng, int currAction) {
		mParam.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		mParam.put("Lat", String.valueOf(lat));
		mParam.put("Lng", String.valueOf(lng));
		mParam.put("RNum", String.valueOf(50));
		mParam.put("Action", String.valueOf(currAction));
	}

	@Override
	protected void parse(JSONObject object) throws Exception {
		// The temp table is emptied before the loop so that it ends up holding only this
		// response's shops.
		ShopIntroTempTable.DeleAllData(SystemConst.appContext, null);
		ShopIDStr = "";
		StringBuffer shopIDStr = new StringBuffer();
		StringBuffer sharePrefsStr = new StringBuffer();
		JSONArray array = object.getJSONArray("ShopList");
		int count = array.length();
		int pos = 0;
		for (int i = 0; i < count; i++) {
			ShopDynamicBean b = ShopDynamicBean.parseAllDataBean(array
					.getJSONObject(i));
			// Shops with an empty or null ShopName are skipped entirely and do not advance pos.
			if (!TextUtils.isEmpty(b.ShopName)) {
				mList.add(b);
				pos++;
				sharePrefsStr.append(String.valueOf(b.ShopID));
				sharePrefsStr.append("&");
				// Each kept shop gets a SharePrefs entry keyed by its ShopID that holds its
				// popularity and its 1-based rank among kept shops. For example, a second kept
				// shop with ID 7 and PopularityNum 120 stores key "7" as "120&2".
				SharePrefs.set(SystemConst.appContext,String.valueOf(b.ShopID), b.PopularityNum + "&" + pos);
				ShopIntroTempTable.insert(SystemConst.appContext, b);

				shopIDStr.append(String.valueOf(b.ShopID));
				shopIDStr.append(",");
			}
		}
		// The stored list keeps its trailing ampersand, e.g. "7&9&"; when no shops are kept, an
		// empty string is written.
		SharePrefs.set(SystemConst.appContext,
				"shop_intro_info_to_shareprefs", sharePrefsStr.toString());
		String mShopIDStr = shopIDStr.toString();
		if (mShopIDStr.length() > 0) {
			// Drops the trailing comma, so "7,9," becomes "7,9"; when nothing was kept, ShopIDStr
			// stays empty.
			ShopIDStr = mShopIDStr.substring(0, mShopIDStr.length() - 1);
		}
	}

	/**
	 * parse does not clear this list, so shops from earlier responses stay in front of new ones.
	 */
	List<ShopDynamicBean> mList = new ArrayList<ShopDynamicBean>();
	String reponseStream;
	String ShopIDStr = "";

	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("Shop").appendRegion("GetShopDynamic");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}

	public List<ShopDynamicBean> getShopList() {
		return mList;
	}

	public String getShopIDString() {
		return ShopIDStr;
	}

	/**
	 * Sorts by ShopType, then RecommendedLevel, StarNum and AvgPrice, each in descending order
	 * because rhs minus lhs is returned. For example, a ShopType 3 shop sorts before a ShopType 1
	 * shop because compare(type 1, type 3) gives 2.
	 */
	public class MyComparator implements Comparator<ShopDynamicBean> {
		@Override
		public int compare(ShopDynamicBean lhs, ShopDynamicBean rhs) {
			if (rhs.ShopType != lhs.ShopType) {
				return rhs.ShopType - lhs.ShopType;
			} else {// type相同的按推荐级别排序
				if (rhs.RecommendedLevel != lhs.RecommendedLevel) {
					return rhs.RecommendedLevel - lhs.RecommendedLevel;
				} else {// 推荐级别相同按星级排序
					if (rhs.StarNum != lhs.StarNum) {
						return rhs.StarNum - lhs.StarNum;
					} else {
						return rhs.AvgPrice - lhs.AvgPrice;
					}
				}
			}
		}
	}

	/**
	 * Uses exactly the same ordering as MyComparator.
	 */
	public class MyComparator2 implements Comparator<ShopDynamicBean> {
		@Override
		public int compare(ShopDynamicBean lhs, ShopDynamicBean rhs) {
			if (rhs.ShopType != lhs.ShopType) {
				return rhs.ShopType - lhs.ShopType;
			} else {// type相同的按推荐级别排序
				if (rhs.RecommendedLevel != lhs.RecommendedLevel) {
					return rhs.RecommendedLevel - lhs.RecommendedLevel;
				} else {// 推荐级别相同按星级排序
					if (rhs.StarNum != lhs.StarNum) {
						return rhs.StarNum - lhs.StarNum;
					} else {
						return rhs.AvgPrice - lhs.AvgPrice;
					}
				}
			}
		}
	}
}
