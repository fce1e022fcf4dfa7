/*
 * Requests the system menu for the current zone. The reply is parsed into mList, which keeps only
 * entries whose State is "Y" and is exposed by getShopList. Parsing also saves the reply's
 * LatestUpdateTime and a JSON copy of the kept entries under the per-zone keys that
 * TypeIndexAdapter reads.
 */
package waco.citylife.android.ui.activity;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.SharePrefs;

public class TypeIndexFetch extends BaseFetch {
	String reponseStream;
	List<TypeIndexBean> mList = new ArrayList<TypeIndexBean>();
	public TypeIndexFetch() {
	}

	/**
	 * Puts the zone id and ModDate into mParam, which request serializes into the ReqMsg query
	 * value.
	 */
	public void setParamters(long modeTime) {
		mParam.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
		mParam.put("ModDate", String.valueOf(0));
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		// Cleared first so a repeated parse does not accumulate entries.
		mList.clear();
		JSONArray array = object.getJSONArray("MenuList");
		long modeTime = object.optLong("LatestUpdateTime");
		SharePrefs.set(SystemConst.appContext,
                "key_shop_typeindex_time"+SystemConst.CURRENT_ZONE_ID, modeTime);
		int size = array.length();
		for(int i=0;i<size;i++){
			JSONObject obj = array.getJSONObject(i);
			TypeIndexBean bean = TypeIndexBean.getData(obj);
			if (bean.State.equals("Y"))
				mList.add(bean);
		}
		// The cache is written only when at least one entry was kept, so an empty or all-hidden
		// menu leaves the previous cache in place.
		if(mList.size()>0){
			SharePrefs.set(SystemConst.appContext,
                    "key_shop_typeindex_cache"+SystemConst.CURRENT_ZONE_ID,TypeIndexBean.ListToJSONString(mList));
		}
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.example/API/");
		parse.appendRegion("User").appendRegion("GetSysMenu");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public List<TypeIndexBean> getShopList() {
		return mList;
	}
}
