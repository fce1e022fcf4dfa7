/*
 * Loads a user's gifts grouped by class. `setParamters` stores the `UID`, `request` sends
 * `User/GetUserGiftsListByClass` with the encoded parameters as `ReqMsg`, and `parse` adds a
 * `GiftBeanByclass` for each `GiftsList` entry to `mList`.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.GiftBeanByclass;
import waco.citylife.android.net.NetFetcherImp;

public class GetGiftsListbyclassFetch extends BaseFetch {

	public void setParamters(int UID) {
		// Clearing means `UID` is the only key sent, as a decimal string.
		mParam.clear();
			mParam.put("UID", String.valueOf(UID));

	}

	List<GiftBeanByclass> mList = new ArrayList<GiftBeanByclass>();

	@Override
	protected void parse(JSONObject object) throws Exception {

		// `mList` is not cleared, so repeated replies on one instance add to what is already
		// there.
		JSONArray gifts = object.getJSONArray("GiftsList");
		int len = gifts.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsob = gifts.getJSONObject(i);
			GiftBeanByclass bean = GiftBeanByclass.get(jsob);
			mList.add(bean);
		}

	}

	@Override
	public void request(Handler handle) {

		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion(
				"GetUserGiftsListByClass");
		parse.putValue("ReqMsg", getParams(mParam) + "");
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();

	}

	/**
	 * Returns the live list that `parse` fills.
	 */
	public List<GiftBeanByclass> getList() {
		return mList;
	}
}
