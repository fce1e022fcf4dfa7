/*
 * Fetches a shop's contribution list from Shop/GetContributionList and turns each UserList entry
 * into a ShopContributionBean through its getData factory. The list is replaced on every
 * successful parse and read through getlist.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopContributionBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetContributionFetch extends BaseFetch {
	private static final String TAG = "GetContributionFetch";
	List<ShopContributionBean> mlist = new ArrayList<ShopContributionBean>();
	@Override
	protected void parse(JSONObject object) throws Exception {
		// Cleared first so a repeated request shows only the latest reply.
		mlist.clear();
		JSONArray array = object.getJSONArray("UserList");
		int count = array.length();
		for(int i=0 ;i<count ;i++){
			JSONObject temp = array.getJSONObject(i);
			ShopContributionBean mbean = ShopContributionBean.getData(temp);
			LogUtil.v(TAG, "mbean Icon: "+mbean.IconPicUrl);
			mlist.add(mbean);
			
		}
	}
	
	/**
	 * Both values are strings sent as given, with no check here; a null one is dropped from the
	 * JSON.
	 */
	public void setParamters(String ShopID,String RNum){
		mParam.clear();
		mParam.put("ShopID", ShopID);
		mParam.put("RNum", RNum);
		
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp fetcherImp = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("Shop").appendRegion("GetContributionList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		fetcherImp.setUrl(parse.toString());
		fetcherImp.setCallBack(getDefaultCallback(handle));
		fetcherImp.request();
	}
	
	public List<ShopContributionBean> getlist(){
	 return mlist;
	}

}
