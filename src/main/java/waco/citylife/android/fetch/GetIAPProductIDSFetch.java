/*
 * Loads in-app purchase products. `setParamters` fixes `Type` to 1 and `request` sends
 * `User/GetIAPProductIDS`. `parse` builds a `GoldCoinBean` field by field from each `PIDList`
 * entry, then sorts `mList` by price so `getList` returns the products cheapest first.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.GoldCoinBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetIAPProductIDSFetch extends BaseFetch {

	public void setParamters() {
		// Clearing means `Type` is the only key sent.
		mParam.clear();

		mParam.put("Type", String.valueOf(1));
	}

	List<GoldCoinBean> mList = new ArrayList<GoldCoinBean>();

	@Override
	protected void parse(JSONObject object) throws Exception {

		JSONArray gifts = object.getJSONArray("PIDList");
		int len = gifts.length();
		for (int i = 0; i < len; i++) {
			JSONObject jsob = gifts.getJSONObject(i);

			// `getString` and `getInt` throw if a key is missing or of the wrong type. One
			// incomplete entry therefore ends the parse, keeping the beans added before it,
			// unsorted.
			GoldCoinBean bean = new GoldCoinBean();
			bean.PicUrl = jsob.getString("PicUrl");
			bean.ID = jsob.getInt("ID");
			bean.PID = jsob.getString("PID");
			bean.Pname = jsob.getString("Pname");
			bean.PicID = jsob.getInt("PicID");
			bean.Price = jsob.getInt("Price");
			bean.WealthNum = jsob.getInt("WealthNum");
			bean.CloseState = jsob.getInt("CloseState");
			bean.OrderIndex = jsob.getInt("OrderIndex");
			bean.CreateDate = jsob.getString("CreateDate");
			bean.EntityState = jsob.getInt("EntityState");
			bean.EntityKey = jsob.getString("EntityKey");
			bean.Remark = jsob.getString("Remark");
			mList.add(bean);
		}

		// The sort runs once, after all entries are added. For example, prices 30, 6 and 12 end up
		// in the order 6, 12, 30.
		Collections.sort(mList, new MyComparator());

	}

	@Override
	public void request(Handler handle) {

		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.service.example/API/");
		parse.appendRegion("User").appendRegion(
				"GetIAPProductIDS");
		parse.putValue("ReqMsg", getParams(mParam) + "");
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();

	}

	public List<GoldCoinBean> getList() {
		return mList;
	}

	public class MyComparator implements Comparator<GoldCoinBean> {

		@Override
		public int compare(GoldCoinBean lhs, GoldCoinBean rhs) {

			// A negative difference puts `lhs` first: for prices 6 and 12 the result is -6.
			return lhs.Price - rhs.Price;
		}
	}
}
