/*
 * Fetches up to 50 shop dynamics near a latitude and longitude in the current zone and stores the
 * results in several places. FriListFetch fills the list that getData returns and builds the
 * comma-joined ID string for getShopIDString. It also writes each shop's popularity and rank to
 * SharePrefs and inserts each shop into ShopIntroTempTable.
 */
package waco.citylife.android.ui.activity;

import android.text.TextUtils;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.table.ShopIntroTempTable;
import waco.citylife.android.util.SharePrefs;

/**
 * 获取动态信息
 * 
 */
public class AsyncIntroductionFetch {
	
	int totalCount = 0;
	String ShopIDStr = "";
	
	public void getDynamicList(final double LATITUDE, final double LONGITUDE, int action) {
		
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse(
				"http://api.nightcity.example/API/").appendRegion("Shop").appendRegion(
				"GetShopDynamic"));
		params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		params.put("Lat", String.valueOf(LATITUDE));
		params.put("Lng", String.valueOf(LONGITUDE));
		params.put("RNum", String.valueOf(50));
		params.put("Action", String.valueOf(action));
		FriListFetch handle = new FriListFetch();
		fetcher.requestSync(params.toString(), handle);
	}
	
	private class FriListFetch implements NewNetFetcher.INetFetcher {
		
		@Override
		public void sendSuccessMessage(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int errCode = jsonObject.getInt("Code");
				// 正确的数据结果
				if (errCode == 0) {
					// Both outputs are reset only when Code is 0, so an error reply keeps the
					// previous results.
					list.clear();
					ShopIDStr = "";
					
					StringBuffer mSBuffer = new StringBuffer();
					
					LogUtil.v("", "totalCount: " + totalCount);
					JSONArray array = jsonObject.getJSONArray("ShopList");
					int _l = array.length();
					
					StringBuffer mBuffer = new StringBuffer();
					
					int _index = 0;
					
					for (int j = 0; j < _l; j++) {
						ShopDynamicBean mBean = ShopDynamicBean
								.parseAllDataBean(array.getJSONObject(j));
						// Beans without a shop name are skipped and do not advance _index, so the
						// rank counts only kept shops, starting at 1.
						if (!TextUtils.isEmpty(mBean.ShopName)) {
							list.add(mBean);
							
							_index ++;
							
							mSBuffer.append(String.valueOf(mBean.ShopID));
							
							mSBuffer.append("&");
							
							// The key is the shop ID itself, and the value is popularity and rank
							// joined by &. A popularity of 120 on the third kept shop gives
							// "120&3".
							SharePrefs.set(SystemConst.appContext, String.valueOf(mBean.ShopID), (mBean.PopularityNum + "&" + _index));
							
							ShopIntroTempTable.insert(SystemConst.appContext, mBean);
							
							
							
							mBuffer.append(String.valueOf(mBean.ShopID));
							mBuffer.append(",");
						}
					}
					
					// Each kept ID is followed by &, so shops 5 and 9 give "5&9&". An empty result
					// stores an empty string, replacing any earlier value.
					SharePrefs.set(SystemConst.appContext, "shop_intro_info_to_shareprefs", mSBuffer.toString());
					
					String mStr = mBuffer.toString();
					// Drops the trailing comma, so shops 5 and 9 become "5,9". With no kept shops,
					// ShopIDStr stays empty.
					if (mStr.length() > 0)
						ShopIDStr = mStr.substring(0, mStr.length() - 1);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void sendErrorMessage(Throwable error) {
		}
	}
	
	public int getTotalDynamicCount() {
		return totalCount;
	}
	
	public String getShopIDString() {
		return ShopIDStr;
	}
	
	public String getUID2String() {
		return uid2;
	}
	
	List<ShopDynamicBean> list = new ArrayList<ShopDynamicBean>();
	String uid2 = "";
	
	public List<ShopDynamicBean> getData() {
		return list;
	}
	
}
