/*
 * Loads the gift catalogue. `setParamters` sets an optional filter, `request` sends
 * `User/GetGiftsList` with the encoded parameters as `ReqMsg` through `NetFetcherImp`, and `parse`
 * turns each `GiftsList` entry into a `GiftBean` in `mList`, read through `getList`.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetGiftsListFetch extends BaseFetch {

	public void setParamters(int ActionType, int GiftType) {
		mParam.clear();
		// Only `ActionType` 1 adds the two filter keys. Any other value leaves the map empty, so
		// the request carries no parameters.
		if (ActionType == 1) {
			mParam.put("ActionType", String.valueOf(ActionType));
			mParam.put("GiftType", String.valueOf(GiftType));
		}
	}

	List<GiftBean> mList = new ArrayList<GiftBean>();

	@Override
	protected void parse(JSONObject object) throws Exception {

		// `mList` is not cleared here, so each parsed reply adds its gifts after the earlier ones.
		JSONArray gifts = object.getJSONArray("GiftsList");
		int len = gifts.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsob = gifts.getJSONObject(i);
			GiftBean bean = GiftBean.get(jsob);
			mList.add(bean);
		}

	}

	@Override
	public void request(Handler handle) {

		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion(
				"GetGiftsList");
		parse.putValue("ReqMsg", getParams(mParam) + "");
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<GiftBean> getList() {
		return mList;
	}
}
