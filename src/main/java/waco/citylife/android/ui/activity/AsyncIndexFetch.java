/*
 * Downloads the category menu for the current zone and keeps only its enabled entries.
 * getDynamicList sends the request with the zone ID, and FriListFetch parses the reply into the
 * list that getData returns. The callback also saves the reply's update time and a JSON copy of
 * the kept entries in SharePrefs, under names that end with the zone ID. totalCount and ShopIDStr
 * are only read back here.
 */
package waco.citylife.android.ui.activity;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.util.SharePrefs;

/**
 * 获取分类菜单信息
 * 
 */
public class AsyncIndexFetch {
	
	int totalCount = 0;
	String ShopIDStr = "";
	
	public void getDynamicList(final long modeTime) {
		
		NewNetFetcher fetcher = new NewNetFetcher();
		FetcherParams params = new FetcherParams(new UrlParse(
				"http://api.nightcity.example/API/").appendRegion("User").appendRegion(
				"GetSysMenu"));
		params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		// ModDate is always sent as 0, whatever modeTime was passed in.
		params.put("ModDate", String.valueOf(0));
		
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
					// The list is cleared only after a Code of 0, so an error reply keeps the
					// previous entries. A JSONException later in the loop leaves the list partly
					// filled.
					list.clear();
					JSONArray array = jsonObject.getJSONArray("MenuList");
					long modeTime = jsonObject.optLong("LatestUpdateTime");
					SharePrefs.set(SystemConst.appContext, "key_shop_typeindex_time" + SystemConst.CURRENT_ZONE_ID, modeTime);
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						TypeIndexBean bean = TypeIndexBean.getData(obj);
						// Only beans whose State is "Y" are kept; any other value drops the entry.
						if (bean.State.equals("Y")) {
							list.add(bean);
						}
					}
					
					// An empty result leaves the earlier cached menu in place instead of
					// overwriting it with an empty list.
					if (list.size() > 0) {
						SharePrefs.set(SystemConst.appContext, "key_shop_typeindex_cache" + SystemConst.CURRENT_ZONE_ID, 
								TypeIndexBean.ListToJSONString(list));
					}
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
	
	List<TypeIndexBean> list = new ArrayList<TypeIndexBean>();
	
	public List<TypeIndexBean> getData() {
		return list;
	}
	
}
