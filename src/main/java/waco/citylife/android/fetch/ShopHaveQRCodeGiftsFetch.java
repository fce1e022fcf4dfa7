/*
 * Asks whether each shop in a comma-separated id string has a QR-code gift and turns the reply
 * into a 0/1 flag per shop. setParams fills the request, and request sends it as the ReqMsg query
 * value. parse fills mMap keyed by shop id, and mList in reply order.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.net.NetFetcherImp;

public class ShopHaveQRCodeGiftsFetch extends BaseFetch{
	List<Integer> mList = new ArrayList<Integer>();
	
	HashMap<Integer, Integer> mMap = new HashMap<Integer, Integer>();
	
	public ShopHaveQRCodeGiftsFetch(){}
	
	public void setParams(String ShopIDStr){
		mParam.clear();
		// All ids go as one value, e.g. "12,15,30".
		mParam.put("ObjectID", ShopIDStr);
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		mMap.clear();
		JSONArray array = object.getJSONArray("ObjectList");
		int count = array.length();
		for(int i=0;i<count;i++) {
			JSONObject temp = array.getJSONObject(i);
			String flag = temp.optString("IsHave");
			int start = 0;
			// Only the exact text "Y" gives 1; a missing IsHave reads as "" and gives 0.
			if(flag.equals("Y"))
				start = 1;
			// A missing ShopID reads as 0. A repeated id keeps the last flag in mMap, while mList
			// still gets one entry per element.
			int ShopID = temp.optInt("ShopID");
			mMap.put(ShopID, start);
			mList.add(start);
		}
	}
	
	public List<Integer> getList(){
		return mList;
	}
	
	public HashMap<Integer, Integer> getMap(){
		return mMap;
	}

	@Override
	public void request(Handler handler) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://api.shops.example/API/");
		parse.appendRegion("Shop").appendRegion("ShopHaveQRCodeGifts");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handler));
		transfer.request();
		
	}
	

}
