/*
 * Builds the request for a rich-user ranking. setParams sends "RNum", setUrlParse builds the
 * User/GetRichList path, and parse replaces mList with RichBean entries from "UserList". The raw
 * array text is cached under RichListCache.
 */
package waco.citylife.android.ui.activity.friend;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.RichBean;
import waco.citylife.android.fetch.NewBaseFetch;
import waco.citylife.android.util.CacheConfigUtil;
import waco.citylife.android.util.CacheUtil;

/**
 * 财神排行榜
 *
 */
public class GetRichListFetch extends NewBaseFetch {

	List<RichBean> mList = new ArrayList<RichBean>();

	public List<RichBean> getList() {
		return mList;
	}
	
	public void setParams(int rNum) {
		// Cleared first so RNum is the only parameter sent.
		mParam.clear();
		mParam.put("RNum", String.valueOf(rNum));
	}

	@Override
	protected void parse(JSONObject jsonObject) throws Exception {
		// Cleared before parsing so repeated requests do not accumulate entries. If "UserList" is
		// missing, getJSONArray throws and the list stays empty.
		mList.clear();
		JSONArray array = jsonObject.getJSONArray("UserList");
		 // The array is cached before any bean is built, so the cache is written even if a later
		 // entry fails to parse.
		 CacheUtil.setUrlCache(array.toString(), CacheConfigUtil.RichListCache);
		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			RichBean bean = RichBean.get(obj);
			mList.add(bean);
		}
	}

	@Override
	protected void solveErrorWithErorCode(int errorCode) {

	}

	@Override
	protected void setUrlParse(UrlParse urlParse) {
		urlParse.appendRegion("User").appendRegion("GetRichList");

	}

}
